/*
 * Abstract fragment base that requires subclasses to supply view setup, button handling and font
 * hooks. It records the window's root view once the activity exists and runs hideKeyboard on
 * resume, pause and stop.
 */
package galreTix.Main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class BaseFragment extends Fragment {

    public abstract void initViews(View view);

    public abstract void handleButtonsEvents();

    public abstract void applyFonts();

    View rootView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taken here because the activity's window is reachable only once the activity is created.
        // hideKeyboard returns early while it is still null.
        rootView = getActivity().getWindow().getDecorView().getRootView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void hideKeyboard() {

        if (rootView == null)
            return;

    }

    /**
     * An EditText is made focusable and given focus first so the soft keyboard has a target. Any
     * failure is only printed.
     */
    public void openKeyboard(View view) {

        try {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setFocusableInTouchMode(true);
                editText.setFocusable(true);
                editText.requestFocus();
            }
            InputMethodManager inputManager = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        hideKeyboard();
    }
   @Override
    public void onPause() {
        super.onPause();

       hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();

        hideKeyboard();
    }
}
