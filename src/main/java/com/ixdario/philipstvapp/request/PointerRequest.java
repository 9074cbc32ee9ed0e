/*
 * Posts one pointer event, made of a relative move, button states or both, to a TV's input pointer
 * endpoint. sendPointer() builds the body and submits it, and handleResponse() maps the outcome to
 * onSuccess or onError on the required callback.
 */
package com.ixdario.philipstvapp.request;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.HttpMethod;

public class PointerRequest extends BaseRequest {

	private static final String TAG = PointerRequest.class.getSimpleName();

	private final PointerCallback callback;

	public PointerRequest(AppDevice tv, PointerCallback callback) {
		super(tv);
		this.path = "/" + tv.dbDevice.apiVersion + "/input/pointer";
		this.callback = callback;

		if (this.callback == null) {
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		}
	}

	public final void sendPointer(int dx, int dy, PointerButton[] pointerButtons) {
		requestInfo.method = HttpMethod.POST;
		requestInfo.sendResponse = true;
		try {
			JSONObject json = new JSONObject();
			// Zero axes are left out: sendPointer(5, 0, null) sends {"move":{"x":5}}, and (0, 0)
			// with buttons sends no move object at all.
			if (dx != 0 || dy != 0) {
				JSONObject move = new JSONObject();
				if (dx != 0)
					move.put("x", dx);
				if (dy != 0)
					move.put("y", dy);
				json.put("move", move);
			}
			if (pointerButtons != null) {
				JSONObject buttons = new JSONObject();
				// A later entry overwrites an earlier one for the same button, so {LEFT_PRESSED,
				// LEFT_REALEASED} ends as left up; an empty array still sends an empty buttons
				// object.
				for (PointerButton button : pointerButtons) {
					switch (button) {
					default:
						break;
					case LEFT_PRESSED:
						buttons.put("left", "down");
						break;
					case LEFT_REALEASED:
						buttons.put("left", "up");
						break;
					case RIGHT_PRESSED:
						buttons.put("right", "down");
						break;
					case RIGHT_REALEASED:
						buttons.put("right", "up");
						break;
					case MIDDLE_PRESSED:
						buttons.put("middle", "down");
						break;
					case MIDDLE_REALEASED:
						buttons.put("middle", "up");
						break;
					}
				}
				json.put("buttons", buttons);
			}
			requestInfo.body = json;
			submitRequest();
		} catch (JSONException e) {
			new StringBuilder("JSONException: ").append(e.getMessage());
		}
	}

	@Override
	protected final void handleResponse() {
		if (!responseInfo.received) {
				callback.onError();
				return;
		} else {
			callback.onSuccess();
			return;
		}
	}
}
