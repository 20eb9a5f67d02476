package gw.raskleyka;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import gw.raskleyka.pojo.Task;

/**
 * Dialog showing the details of a task.
 * <p/>
 * Use the {@link TaskInfoDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TaskInfoDialogFragment extends DialogFragment {
    private static final String ARG_TASK = "task";
    /**
     * Also kept in the arguments, from which onCreate takes it back when the fragment is recreated.
     */
    private Task _task;
    private TextView tvCity;
    private TextView tvDistrict;
    private TextView tvDate;
    private TextView tvOrganization;
    private TextView tvType;
    private TextView tvComment;
    private TextView tvMaterial;
    private View _gridTaskInfo;
    private Button _btnClose;
    private View _tvTaskTitle;

    /**
     * The framework needs a public no-arg constructor to recreate the fragment.
     */
    public TaskInfoDialogFragment() {
        // Required empty public constructor
    }


    /**
     * Creates a new instance of this fragment without a task.
     *
     * @return A new instance of TaskInfoDialogFragment.
     */
    static TaskInfoDialogFragment newInstance() {
        TaskInfoDialogFragment fragment = new TaskInfoDialogFragment();

        return fragment;
    }

    public static TaskInfoDialogFragment newInstance(Task task) {
        TaskInfoDialogFragment fragment = new TaskInfoDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TASK, task);
        fragment.setArguments(args);
        fragment.SetTask(task);
        return fragment;
    }



    public void SetTask (Task task)
    {
        _task = task;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (_task == null && getArguments() != null)
            _task = (Task) getArguments().getSerializable(ARG_TASK);
    }



    private void setTaskInfo (Task task) {
            tvCity.setText(task.getSaleCity());
            tvDistrict.setText(task.getAreaName());
            tvDate.setText(task.getDate());
            tvOrganization.setText(task.getSaleName());
            tvType.setText(task.getTypeDisplay());
            tvComment.setText(task.getComment());
            // getMaterialCount() must not be null, because toString is called on it.
            tvMaterial.setText(task.getMaterialCount().toString());
    }

    @Override
    public void onStart() {
        super.onStart(); //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
        if(getDialog() != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // MATCH_PARENT width overrides the narrow default width of a dialog window.
            getDialog().getWindow().setLayout(width, height);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_task_info, container, false);

        // requestFeature must come before the dialog's content is set, which is why it is called
        // here and not in onStart; getDialog() is null when the fragment is embedded rather than
        // shown as a dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        tvCity = (TextView) v.findViewById(R.id.tvCity);
        tvDistrict = (TextView) v.findViewById(R.id.tvDistrict);
        tvDate = (TextView) v.findViewById(R.id.tvDate);
        tvOrganization = (TextView) v.findViewById(R.id.tvOrganization);
        tvType = (TextView) v.findViewById(R.id.tvType);
        tvComment = (TextView) v.findViewById(R.id.tvComment);
        tvMaterial = (TextView) v.findViewById(R.id.tvMaterial);
        _gridTaskInfo = v.findViewById(R.id.gridTaskInfo);
        _tvTaskTitle = v.findViewById(R.id.tvTaskTitle);
        _btnClose = (Button) v.findViewById(R.id.btnClose);

            _btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            // Filled only after every view is looked up; _task must be set by this point.
            setTaskInfo(_task);

        return v;
    }



}
