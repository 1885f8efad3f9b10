#!/usr/bin/env bash
# Android resource step for a plain Maven build (run by exec-maven-plugin in generate-sources).
#  1. unpacks every AAR copied by maven-dependency-plugin (Maven cannot unpack .aar itself),
#  2. unzips their classes.jar (+ libs/*.jar) into target/classes (compile AARs) or
#     target/test-classes (test-only AARs), which puts them on the compile/test class paths,
#  3. runs Debian's aapt (v1) over the app res + every AAR res folder: R.java for the app
#     package (constant ids: the code switches on R.id) and for every library package, and a resources apk that
#     Robolectric's binary resources mode loads (see test_config.properties).
# Usage: aapt.sh <basedir> <build-dir>
set -euo pipefail
basedir=$1
target=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$basedir/src/main/AndroidManifest.xml
gen=$target/generated-sources/aapt
apk=$target/resources.apk

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

# extract zip $1 into dir $2 (unzip is much faster than a JVM per archive; jar is the fallback)
extract() {
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# $1 = dir with *.aar, $2 = dir to unpack into, $3 = class output dir
unpack() {
  local src=$1 dst=$2 classes=$3 aar name d j
  rm -rf "$dst"; mkdir -p "$dst" "$classes"
  [ -d "$src" ] || return 0
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$dst/$name
    mkdir -p "$d"
    extract "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      extract "$j" "$classes"
    done
  done
  rm -rf "$classes/META-INF"
}

unpack "$target/aar-files" "$target/aars" "$target/classes"
unpack "$target/test-aar-files" "$target/test-aars" "$target/test-classes"

app_pkg=$(pkg_of "$manifest")
res_args=(-S "$basedir/src/main/res")
pkgs=()
for d in "$target"/aars/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  p=$(pkg_of "$d/AndroidManifest.xml")
  if [ -n "$p" ] && [ "$p" != "$app_pkg" ]; then pkgs+=("$p"); fi
done
extra_args=()
if [ ${#pkgs[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
fi

asset_args=()
[ -d "$basedir/src/main/assets" ] && asset_args=(-A "$basedir/src/main/assets")

rm -rf "$gen"; mkdir -p "$gen"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  "${extra_args[@]}" \
  -J "$gen" -F "$apk"
