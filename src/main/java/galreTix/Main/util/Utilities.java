/*
 * Collects static helpers for connectivity and telephony queries, null-or-blank checks, digit
 * normalization, stack-trace capture and wrapping HTML for a WebView. Each helper depends only on
 * its arguments and on the system services it asks for.
 */
package galreTix.Main.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

public class Utilities {
    public static boolean isNetworkAvailable(Context context) {

        // A failed lookup, including a null service, is caught and reported as no network.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager
                    .getActiveNetworkInfo();
            // Only an active network that reports itself connected counts; a null active network
            // means there is no network.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                return true;
            }

        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getNetworkOperatorName().toLowerCase();
    }

    public static String getMobileNumber(Context context) {
        String mobileNumber;
        TelephonyManager telephonyManager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));

        // This initial value is overwritten by whatever getLine1Number returns, including null.
        mobileNumber = "0000000000";
        try {
            mobileNumber = telephonyManager.getLine1Number();
        } catch (NullPointerException ex) {
        }

        // Fall back to the subscriber id when no line number is available
        if (mobileNumber == null || mobileNumber.equals("")) {

            // getSubscriberId can also return null, so callers may receive null.
            mobileNumber = telephonyManager.getSubscriberId();
        }

        return mobileNumber;
    }

    public static boolean isNullString(String string) {
        // A blank string, or the word 'null' in any case, counts as null; the word test is not
        // trimmed, so 'NULL' counts as null but ' null ' does not.
        if ((string == null)
                || (string.compareToIgnoreCase("null") == 0)
                || (string.trim().length() <= 0)) {
            return true;
        }
        return false;
    }

    public static boolean isNullList(List<?> obj) {
        if (obj == null || obj.size() <= 0) {
            return true;
        }

        return false;
    }

    /**
     * Turns the digits of any script (e.g. Arabic-Indic, as formatted under an Arabic locale)
     * into ASCII ones.
     */
    public static String convertArabicNumbersToEnglish(String input) {
        StringBuilder output = new StringBuilder(input);
        for (int i = 0; i < output.length(); i++) {
            if (Character.isDigit(output.charAt(i))) {
                // Character.digit gives the digit's value in any script, and forDigit turns that
                // value back into an ASCII character; for example, U+0663 becomes 3 and then '3'.
                output.setCharAt(i, Character.forDigit(Character.digit(output.charAt(i), 10), 10));
            }
        }
        return output.toString();
    }

    public static String getStackTrace(Exception e) {
        final Writer stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        // Prints the trace into the StringWriter, so it is returned as text instead of being
        // written to stderr.
        e.printStackTrace(printWriter);
        return stringWriter.toString();
    }

    public static String prepareWebViewContent(String content) {
        boolean addBody = false;
        boolean addHtml = false;

        // The test looks for the literal '<body>', so a body tag that has attributes is not found
        // and a second opening tag is added.
        if (!content.toLowerCase().contains("<body>")) {
            addBody = true;
        }

        if (!content.toLowerCase().contains("</body")) {
            addHtml = true;
        }

        // The style block is placed before the content, ahead of any body tag, and the custom font
        // is read from the fonts folder in the app's assets.
        String finalContent = "<style type=\"text/css\">" +
                "@font-face {font-family: CustomFont;" +
                "src: url(\"file:///android_asset/fonts/medium.otf\")}" +
                "body {" +
                "font-family: CustomFont;" +
                "font-size: medium;text-align: justify;" +
                "}</style>" + (addBody ? "<body>" : "") + content +
                (addHtml ? "</body>" : "");
        return finalContent;
    }
}
