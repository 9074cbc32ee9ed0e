/*
 * Shows a full-screen dialog where the user types a TV's IP address to pair with it manually. The
 * field is prefilled with the phone's Wi-Fi network prefix. The editor's action key validates the
 * address and sends a system-info request for it, remembering the address in pendingIp. Events
 * from EventBus for that same address then decide the outcome. A device-added event is handed to
 * the target fragment if it implements DeviceAddedListener, and a system error posts a "pairing
 * failed" notification. Both outcomes close the dialog. Events for other addresses, or arriving
 * before any submission, are left unconsumed.
 */
package com.ixdario.philipstvapp.manualpairing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseDialogFragment;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.events.AppEvent;
import com.ixdario.philipstvapp.events.BaseEventSource;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.JsonProtocol;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

public class ManualPairing extends BaseDialogFragment
    implements Handler.Callback, TextWatcher, android.view.View.OnClickListener, TextView.OnEditorActionListener
{
    private static final String TAG = ManualPairing.class.getSimpleName();

    /**
     * The first two types carry an AppDevice in message.obj. The system-error type carries the
     * unreachable IP as a String.
     */
    private static final EventType[] messageTypes = { EventType.ADM_TV_CAPABILITY_ADDED,
            EventType.MANUALY_ADDED_DEVICE_SYSTEM_ERROR, EventType.MANUALY_ADDED_DEVICE_ALREADY_PAIRED,
            EventType.MANUALY_ADDED_DEVICE_REQUESST, };

    private Button cancelButton = null;

    private EditText ipInput = null;

    private ImageView clearButton = null;

    /**
     * The address of the last submitted request. It stays null until the user submits a valid
     * address, and incoming events are matched against it.
     */
    private String pendingIp = null;
    
    /**
	 * Receives the events registered with {@link EventBus}.
	 */
	private final Handler handler = new Handler(this);
    
    /**
     * Dismisses a manual pairing dialog that is already shown and returns a new one.
     * 
     * @param activity Activity for dialog
     * @return ManualPairing New manual pairing dialog
     */
    public static ManualPairing dismissShownAndCreate(FragmentActivity activity)
    {
        FragmentManager fragman = activity.getSupportFragmentManager();
        Fragment prev = fragman.findFragmentByTag(TAG);
        if (prev instanceof ManualPairing)
        {
        	ManualPairing manualFragment = (ManualPairing)prev;
            manualFragment.dismiss();
        }
        return new ManualPairing();
    }

	@Override
	public final ScreenId getScreenName() {
		return ScreenId.MANUAL_PAIR_SCREEN;
	}

    @Override
    public void afterTextChanged(Editable arg0)
    {
    }
 
    @Override
    public void beforeTextChanged(CharSequence arg0,
                                  int arg1,
                                  int arg2,
                                  int arg3)
    {
    }
    
    @Override
    public boolean handleMessage(Message message)
    {
    	boolean isConsumed = false;
    	EventType eventType = EventType.fromValue(message.what);
        switch (eventType)
        {
        	
            case ADM_TV_CAPABILITY_ADDED:
            case MANUALY_ADDED_DEVICE_REQUESST:
            {
            	// Both device-added event types are handled the same way. The device counts only
            	// if its active IP is the one this dialog asked for.
            	AppDevice state = (AppDevice) message.obj;
            	
            	if (pendingIp != null)
            	{
	            	String ip = state.getActiveIp();
	            	
	            	// equalsIgnoreCase also tolerates a null active IP, which simply does not
	            	// match.
	            	if (pendingIp.equalsIgnoreCase(ip))
	            	{
	            		isConsumed = true;
	            		// The result goes to the target fragment set by the caller. Without one
	            		// that implements DeviceAddedListener, the dialog still closes but nobody
	            		// is notified.
	            		Fragment target = getTargetFragment();
	            		if (target instanceof DeviceAddedListener)
	            		{
	            			((DeviceAddedListener)target).onDeviceAdded(state);
	            		}
	            	}
            	}
            	break;
            }

            case MANUALY_ADDED_DEVICE_SYSTEM_ERROR:
            {
            	if (pendingIp != null)
            	{
	        		// For this event the payload is the failing address as a String.
	        		String unreachableIp = (String) message.obj;

	        		if (pendingIp.equalsIgnoreCase(unreachableIp)) {
	        			isConsumed = true;
	        			Resources res = AppEngine.getInstance().getApplicationContext().getResources();
	        			AppEvent e = AppEvent.TV_PAIRED;
	        			// The failure is reported through a notification event posted on EventBus,
	        			// not shown directly by this dialog.
	        			BaseEventSource notification = new BaseEventSource(res.getString(R.string.pairing_failed_retry), e);
	        			EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, notification);
	        		}
            	}
            	break;
            }
        	
        	default:
        	{
                break;
        	}
        }
        
        if (isConsumed)
        {
            // dismiss can throw IllegalStateException, for example once the activity has saved its
            // state. It is caught so the event is still reported as consumed.
            try
            {
                dismiss();
            }
            catch (IllegalStateException err)
            {
                // Dialog already gone
            }
        }
        
        // True only when the event matched pendingIp. Other events are left for further handling.
        return isConsumed;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ipInput.addTextChangedListener(this);
        ipInput.setOnEditorActionListener(this);
        clearButton.setOnClickListener(this);
        // The cancel button gets its own listener here, so taps on it do not go through onClick.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dismiss();

            }
        });

        String ip = null;
        WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        
        // WifiInfo gives the IPv4 address with the first octet in the lowest byte. On
        // little-endian hardware it is byte-reversed so the first octet becomes the most
        // significant byte.
        int ipAddress = wm.getConnectionInfo().getIpAddress();
        ipAddress = ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) ? Integer.reverseBytes(ipAddress) : ipAddress;
        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();
        try 
        {
        	InetAddress inetAddress = InetAddress.getByAddress(ipByteArray);
        
			ip = inetAddress.getHostAddress();
			// Keep the network prefix, e.g. "192.168.1."
			ip = ip.substring(0, ip.lastIndexOf(".")) + ".";
		} 
        catch (UnknownHostException ex) 
        {
			// No prefix is filled in
		}
        
        // When the conversion failed, ip is still null and the field is left empty.
        if (ip != null )
        {
            ipInput.setText(ip);
            // The cursor goes after the prefix so the user only types the last octet.
            ipInput.setSelection(ip.length(), ip.length());
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        // Registered at attach rather than resume, so a reply still reaches the dialog while it is
        // paused. Unregistering happens only in onDetach.
        EventBus.register(handler, messageTypes);
        
        // The style has to be set before the dialog is created, so it is applied at attach time.
        setStyle(DialogFragment.STYLE_NORMAL,
                 android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.manual_pair_search_clear:
                ipInput.setText("");
                break;
            case R.id.manual_pair_cancel:
                dismiss();
                break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.manual_pair_tv, container, false);
        cancelButton = (Button) rootview.findViewById(R.id.manual_pair_cancel);
        ipInput = (EditText) rootview.findViewById(R.id.manual_pair_ip_text);
        clearButton = (ImageView) rootview.findViewById(R.id.manual_pair_search_clear);
        
        return rootview;

    }

    @Override
    public void onDetach()
    {
    	EventBus.unregister(handler, messageTypes);

        super.onDetach();
    }

    @Override
    public boolean onEditorAction(TextView v,
                                  int actionId,
                                  KeyEvent event)
    {
        boolean consumed = false;

        // Only actions carrying an IME action code are handled. IME_NULL, as sent for a hardware
        // Enter key, returns false so default handling proceeds.
        if ((actionId & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_NULL)
        {
            String ip = ipInput.getText().toString();

            // Checks run in this order: Wi-Fi connection, non-empty input, then IP format. Each
            // failure shows a toast and still consumes the action.
            if (DeviceUtils.isWifiConnected())
            {
            	
            	if (!TextUtils.isEmpty(ip))
            	{
                    if (Patterns.IP_ADDRESS.matcher(ip).matches())
                    {
                        // Sends the typed address to ManualPairingManager with fixed arguments.
                        // The result comes back later as one of the registered events.
                        ManualPairingManager.requestSystemInfo(TAG, ip, "1925", true,
                                JsonProtocol.HTTP_JSON, null);
                        // Set only after a well-formed address is sent, so failed validation never
                        // changes which address the events are matched against.
                        pendingIp = ip;

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The soft keyboard is hidden once a request is under way.
                        imm.hideSoftInputFromWindow(ipInput.getWindowToken(), 0);

                        consumed = true;
                    }
                    else
                    {
                        // Shown for text that does not match Patterns.IP_ADDRESS, such as a bare
                        // prefix like "192.168.1.".
                        Toast.makeText(getActivity(), R.string.manual_pairing_valid_ip, Toast.LENGTH_SHORT).show();
                        consumed = true;
                    }
            	}
            	else
            	{
                    Toast.makeText(getActivity(), R.string.manual_pairing_valid_ip, Toast.LENGTH_SHORT).show();
                    consumed = true;
            	}
            }
            else
            {
            	// Without Wi-Fi no request is sent and pendingIp keeps its previous value.
            	Toast.makeText(getActivity(), R.string.wifi_lost, Toast.LENGTH_SHORT).show();
                consumed = true;
            }
        }
        return consumed;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        final String newText = s.toString();
        // The clear button is shown only while the field has text. Visibility is checked first so
        // it is changed only on the switch between empty and non-empty.
        if (!newText.isEmpty() && clearButton.getVisibility() != View.VISIBLE)
        {
            clearButton.setVisibility(View.VISIBLE);
        }
        else if (newText.isEmpty() && clearButton.getVisibility() == View.VISIBLE)
        {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // when the text is cleared.
            clearButton.setVisibility(View.INVISIBLE);
        }

    }

}
