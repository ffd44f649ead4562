/*
 * Shows a fixed dialog telling the user they cannot take a task, with a close button that
 * dismisses it. It keeps references to the title, subtitle and timer views but never sets their
 * text, so they show whatever the layout defines.
 */
package nkr.com.cactuscoin.fragments.DialogFragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import nkr.com.cactuscoin.R;

public class NotEligibleForTaskPopupDialogFragment extends DialogFragment {

    /**
     * Public tag string; this class never reads it.
     */
    public static final String NOT_ELIGIBLE_FOR_TASK_DIALOG = "not_eligible_for_task_dialog";
    private TextView mTaskTitle;
    private TextView mTaskDesc;
    private TextView mTimerTv;
    private Button mCloseBtn;
    private ImageView mCoverImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_pop_up_not_eligible_for_task, container, false);

        mTaskTitle = (TextView)rootView.findViewById(R.id.tv_dialog_pop_up_task_title);
        mTaskDesc = (TextView)rootView.findViewById(R.id.tv_dialog_pop_up_task_sub_title);
        mTimerTv = (TextView)rootView.findViewById(R.id.tv_dialog_pop_up_count_down_timer);
        mCloseBtn = (Button)rootView.findViewById(R.id.btn_pop_up_not_eligible_close);


        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only interaction: closing dismisses the dialog and nothing else happens.
                getDialog().dismiss();
            }
        });


        return rootView;
    }
}
