/*
 * Shows two text fields under a material-count title; pressing send passes both raw texts to the
 * hosting activity and closes the dialog.
 */
package gw.raskleyka;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Dialog for the material count and a comment of the current point; the send button hands both
 * to the activity's ISendSelected.
 */
public class MaterialDialogFragment extends DialogFragment {

    private EditText etMaterialCount;
    private EditText etComment;

    public MaterialDialogFragment() {
        // Required empty public constructor
    }

    static MaterialDialogFragment newInstance() {
        return new MaterialDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_material, container, false);
        // The fragment must be shown as a dialog, for example through show(), because getDialog()
        // is used here for the title.
        getDialog().setTitle("Кол-во материала");

        etMaterialCount = (EditText) v.findViewById(R.id.etMaterialCount);
        etComment = (EditText) v.findViewById(R.id.etComment);
        // The hosting activity must implement ISendSelected, because it is cast to it. The texts
        // are passed unchecked, so an empty count arrives as an empty string.
        v.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ISendSelected) getActivity()).onSendSelected(
                        etMaterialCount.getText().toString(), etComment.getText().toString());
                dismiss();
            }
        });
        return v;
    }
}
