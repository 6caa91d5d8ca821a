/*
 * Shows or hides a free-text feedback box when a checkable button on the solutions screen is
 * toggled. Checking it reveals the box, focuses it and asks for the soft keyboard. Unchecking
 * hides the box and clears its text, so no earlier input is left behind.
 */
package app.login;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.sylavex.study.resources.R;

public class OtherFeedbackToggle implements CompoundButton.OnCheckedChangeListener {
    public final SolutionsFragment fragment;

    public final EditText otherFeedbackInput;
    public final View rootView;

    public OtherFeedbackToggle(SolutionsFragment fragment, EditText otherFeedbackInput, View rootView) {
        this.fragment = fragment;
        this.otherFeedbackInput = otherFeedbackInput;
        this.rootView = rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            otherFeedbackInput.setVisibility(View.VISIBLE);
            otherFeedbackInput.requestFocus();
            InputMethodManager imm = (InputMethodManager)
                    fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Focus is requested first because the input method only opens for a focused view. The
            // target is the other_feedback view found under rootView.
            imm.showSoftInput(rootView.findViewById(R.id.other_feedback), 0);
        }else {
            otherFeedbackInput.setVisibility(View.GONE);
            otherFeedbackInput.setText("");
        }
    }
}
