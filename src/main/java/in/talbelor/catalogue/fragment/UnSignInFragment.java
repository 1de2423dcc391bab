/*
 * Shows a screen for users who are not signed in, with one button leading to sign-in and one to
 * sign-up. Each button starts the matching activity and then finishes the host activity, so Back
 * from the new screen does not return here.
 */
package in.talbelor.catalogue.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.activity.SignInActivity;
import in.talbelor.catalogue.activity.SignUpActivity;

public class UnSignInFragment extends Fragment {

    View view;
    Button bt_signin, bt_signup;

    public UnSignInFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_un_sign_in, container, false);

        bt_signin = view.findViewById(R.id.bt_signin);
        bt_signup = view.findViewById(R.id.bt_signup);


        bt_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SignUpActivity.class);
                startActivity(intent);
                // Finishing after startActivity removes the host activity from the task, so this
                // fragment's screen is not kept behind the sign-up screen.
                getActivity().finish();
            }
        });

        bt_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SignInActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        return view;
    }
}
