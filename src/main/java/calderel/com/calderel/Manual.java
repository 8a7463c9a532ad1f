/*
 * Shows the manual layout as a framework DialogFragment, and its return button only dismisses it.
 * MainActivity opens it from the menu and when no saved words can be loaded.
 */
package calderel.com.calderel;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Manual extends DialogFragment {

    Button butReturn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manual, container, false);
        butReturn = view.findViewById(R.id.butReturn);

        butReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

}
