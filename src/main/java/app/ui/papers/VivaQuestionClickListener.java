package app.ui.papers;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import app.callbacks.SetPageRunnable;

import com.sylavex.study.resources.activities.VivaSolutionsActivity;

public class VivaQuestionClickListener implements View.OnClickListener {
  public final VivaQuestionAdapter adapter;
  public final VivaQuestionAdapter.QuestionViewHolder holder;

  public VivaQuestionClickListener(final VivaQuestionAdapter adapter,
                            final VivaQuestionAdapter.QuestionViewHolder holder) {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public void onClick(View v) {
    Log.d(VivaSolutionsActivity.class.getSimpleName(), "onClick ");
    adapter.dialog.dismiss();
    ListCallback host = adapter.host;
    // Read at click time rather than bind time, so it follows rows that moved after binding.
    int position = holder.getLayoutPosition();
    // The host must be a VivaSolutionsActivity.VivaFragment. Any other ListCallback throws
    // ClassCastException here.
    VivaSolutionsActivity.VivaFragment callback = (VivaSolutionsActivity.VivaFragment) host;
    // Switch to the chosen question shortly after the dialog closes.
    new Handler().postDelayed(new SetPageRunnable(callback, position), 500L);
  }
}
