/*
 * Shows a full-screen dialog that mirrors and edits the text of the keyboard currently open on the
 * TV. On attach it takes the current AppDevice from the host activity and builds a RetryListener
 * presenter for it. It also registers for keyboard-state and capability-lost events. Typing
 * forwards text to the presenter when it differs from the TV's initial text. Submit sends the
 * final text, with an action id parsed from the device settings, or asks for a retry. Close and
 * the back key send a BACK key to the TV. The TV's keyboard-state events refresh the field, and
 * losing the TV capability dismisses the dialog.
 */
package com.ixdario.philipstvapp.keyboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseDialogFragment;
import com.ixdario.philipstvapp.base.BaseFragmentActivity;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.RequestCallback;
import com.ixdario.philipstvapp.tvdata.RemoteKey;
import com.ixdario.philipstvapp.tvdata.RetryListener;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import com.ixdario.philipstvapp.utils.Checks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class displays keyboard of TV.
 */
public class TVKeyBoard extends BaseDialogFragment implements Handler.Callback, TextWatcher,
        android.view.View.OnClickListener, RequestCallback
{
    public static final String TAG = TVKeyBoard.class.getSimpleName();

    /**
     * Only these two event types reach handleMessage, which acts on each of them.
     */
    private static final EventType[] messageTypes =
        {EventType.ADM_TV_CAPABILITY_LOST, EventType.TVC_KEYBOARD_STATE_CHANGED, };

    /**
     * Receives the events registered with {@link EventBus}.
     */
    private final Handler handler = new Handler(this);

    private View rootView = null;

    /**
     * Set in onAttach and cleared in onDetach. Every callback that reads state.settings assumes it
     * runs between those two points.
     */
    private AppDevice state = null;
    
    /**
     * Created from state in onAttach. Text changes and the submit button are reported through it,
     * and it is nulled in onDetach.
     */
    private RetryListener presenter = null;

    /**
     * Returns the keyboard dialog already added to the activity, or a new one.
     *
     * @param activity Activity for dialog
     * @return Keyboard dialog object
     */
    public static TVKeyBoard show(FragmentActivity activity)
    {
        FragmentManager fragman = activity.getSupportFragmentManager();
        TVKeyBoard prev = (TVKeyBoard) fragman.findFragmentByTag(TAG);
        if (prev == null)
        {
            prev = new TVKeyBoard();
        }
        return prev;
    }

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.KEYBOARD;
    }

    @Override
    public void afterTextChanged(Editable e)
    {
        String text = e.toString();

        // setText calls from onActivityCreated and handleMessage also land here. Skipping text
        // equal to the TV's initial text keeps those refreshes from being echoed back to the TV.
        if (!text.equals(state.settings.initialText)
                && presenter != null)
        {
        	// Live typing is sent without an action id. Only the submit button looks one up.
        	presenter.onPairResult(text, null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * This method removes keyboard
     */
    public final void removeKeyboard()
    {
        // Removes whichever keyboard fragment is registered under TAG, not necessarily this
        // instance. executePendingTransactions applies the removal immediately.
        if (getActivity() != null)
        {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            TVKeyBoard prev = (TVKeyBoard) fm.findFragmentByTag(TAG);
            if (prev != null)
            {
                fm.beginTransaction().remove(prev).commit();
                fm.executePendingTransactions();
            }

        }
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        if (getActivity() != null)
        {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // After dismissing, the fragment is also removed from the manager at once, so a later
            // show() lookup by TAG does not find this closed instance.
            fm.beginTransaction().remove(this).commit();
            fm.executePendingTransactions();
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Replaces the field with the TV's current initial text. This setText passes through
        // afterTextChanged, where the equality check stops it from being resent.
        EventType eventType = EventType.fromValue(msg.what);
        switch (eventType)
        {
            case TVC_KEYBOARD_STATE_CHANGED:
            {
            	EditText textEdit = (EditText) rootView.findViewById(R.id.edit_text);
                String keyboardText = state.settings.initialText;
                if (keyboardText != null && !keyboardText.isEmpty())
                {
                    textEdit.setText(keyboardText);
                    textEdit.setSelection(keyboardText.length());
                }
                else
                {
                	textEdit.setText("");
                }
                break;
            }
            case ADM_TV_CAPABILITY_LOST:
            {
                // The TV no longer offers this capability, so the dialog closes. Unregistering
                // happens later, in onPause/onDetach.
                dismiss();
                break;
            }
            default:
            {
                break;
            }

        }
        // The message is never reported as handled, whatever its type.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ((Button) rootView.findViewById(R.id.submit)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.close)).setOnClickListener(this);

        String keyboardText = state.settings.initialText;
        EditText textEdit = (EditText) rootView.findViewById(R.id.edit_text);
        
        // The watcher is attached before the field is filled, so the initial fill also goes
        // through afterTextChanged and relies on its equality filter.
        textEdit.addTextChangedListener(this);

        if (keyboardText != null && !keyboardText.isEmpty())
        {
            textEdit.setText(keyboardText);
            textEdit.setSelection(keyboardText.length());
        }
        else
        {
        	textEdit.setText("");
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The device state below comes from BaseFragmentActivity, so the host activity is checked
        // to be one.
        Checks.check(TAG, activity instanceof BaseFragmentActivity);
        // The style has to be set before the dialog is created, which is why it is applied here
        // rather than in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        
        state = BaseFragmentActivity.getDeviceManagerFromEngine();
        // The presenter is bound to the device state read just above. Both are dropped together in
        // onDetach.
        presenter = DeviceFunctionFactory.createMediaFunction(state, this);
        EventBus.register(handler, messageTypes);
    }

    @Override
    public void onClick(View view)
    {

        switch (view.getId())
        {
            case R.id.submit:
            {
            	if(presenter != null)
            	{
            		// deviceType is parsed here as a JSON object that may carry an "action_id"
            		// string. An empty value switches the button to a retry request instead.
            		String pairData = state.settings.deviceType;
            		if(!TextUtils.isEmpty(pairData))
            		{
        				String text = null;
	                	View childAt = rootView.findViewById(R.id.edit_text);
		            	if(childAt != null)
		            	{
		            		EditText textEdit = (EditText) childAt;
		                	text = textEdit.getText().toString();
		                	String actionId = null;
		                	try
		                	{
		                		// If the text is not valid JSON or lacks "action_id", actionId
		                		// stays null and the text is still sent.
		                		JSONObject json = new JSONObject(pairData);
		                		actionId = json.getString("action_id");
		                	}
		                	catch (JSONException je)
		                	{
		                		// Sent without an action id
		                	}
		                	presenter.onPairResult(text,actionId);
		            	}
            		}
            		else
            		{
            			// With no device data to pair against, the presenter is asked to retry
            			// instead of receiving text.
            			presenter.onRetry();
            		}	
            	}
                // The dialog closes after submit in every case, even when presenter is null and
                // nothing was sent.
                dismiss();
                break;
            }
            case R.id.close:
            {
                // Closing also sends BACK to the TV, so its own keyboard is dismissed along with
                // this dialog.
                AppUtils.sendKey(DeviceUtils.getContext(), RemoteKey.BACK);
                dismiss();
                break;
            }
            default:
            {
                break;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.keyboard_autoshow, container, false);

        // Intercepts the hardware back key on the dialog so it behaves like the close button.
        // Other keys are left to the default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                boolean result = false;

                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_BACK: // remove keyboard on back key
                    {
                        AppUtils.sendKey(DeviceUtils.getContext(), RemoteKey.BACK);
                        dismiss();
                        // Returning true stops the dialog's own back handling, so the key is not
                        // processed a second time.
                        result = true;
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }

                return result;
            }
        });

        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropped here so no callback after detach can use the old device or presenter.
        presenter = null;
        state = null;
        EventBus.unregister(handler, messageTypes);
        handler.removeCallbacksAndMessages(null); // events posted before it left are not for it any more
    }

    @Override
    public void onPause()
    {
        super.onPause();
        EventBus.unregister(handler, messageTypes);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onAttach already registered the handler, and the first resume follows without a pause.
        // Unregistering first keeps that case to a single registration.
        EventBus.unregister(handler, messageTypes);
        EventBus.register(handler, messageTypes);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Resizes the dialog window when the on-screen keyboard opens, so the edit field and
        // buttons stay visible.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onViewCreated(view, savedInstanceState);
    }
}
