/*
 * Runs the intro screen. One second after the view is created, the logo slides up and stays there.
 * When that animation ends, the content flipper and the skip button appear. Tapping skip replaces
 * the root frame with a LoginFragment and puts this screen on the back stack.
 */
package app.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sylavex.study.resources.R;

public class IntroFragment extends Fragment {
    public static final String tag = IntroFragment.class.getSimpleName();
    public View logoView, contentView, skipButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_introduction, container, false);

        logoView = rootView.findViewById(R.id.app_logo_with_icon_vertically);
        contentView = rootView.findViewById(R.id.viewflipper);
        skipButton = rootView.findViewById(R.id.fragment_intro_skip_login_button);

        // Load the animation like this
        final Animation animShiftUp = AnimationUtils.loadAnimation(getActivity(), R.anim.shift_logo_above);
        // Fill-after keeps the logo at the animation's end position instead of jumping back when
        // it finishes.
        animShiftUp.setFillAfter(true);
        animShiftUp.setAnimationListener(new AnimationEndListener());

        // Start the logo animation after a short delay

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view appears only after this delayed start, because the animation's end
                // listener is what reveals the other views.
                logoView.startAnimation(animShiftUp);
            }
        }, 1000);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Adding to the back stack lets Back return to this intro screen from the login
                // screen.
                transaction.addToBackStack(null);
                // Custom animations must be set before replace, because they only apply to
                // operations added after this call.
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.return_enter, R.anim.return_exit);
                transaction.replace(R.id.root_frame, new LoginFragment());
                transaction.commit();
            }
        });
        return rootView;
    }

    /* Shows the remaining views once the logo animation ends */
    public class AnimationEndListener implements Animation.AnimationListener {


        @Override
        public void onAnimationStart(Animation animation) {

        }

        /**
         * The content and skip button are revealed only here, so they stay hidden while the logo
         * is still moving.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            contentView.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
