/*
 * Broadcast receiver that, on any delivered broadcast, starts listening to call state through
 * TelephonyManager and calls the stored RingReceiverListener's onActionClose whenever the phone
 * starts ringing. setAction adds the phone-state action to a caller's IntentFilter,
 * setRingReceiver stores the callback, and stopListening unregisters the call-state listener.
 */
package cn.dallator.xxt2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class SystemServiceRingReceiver extends BroadcastReceiver{
	
	public static interface RingReceiverListener{
		public void onActionClose();
	}
	
	public static final String ACTION = "cn.dallator.xxt2.Receiver.ring";
	
	private RingReceiverListener mListener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// The intent is not inspected, so any broadcast reaching this receiver starts call-state
		// listening.
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	private void performAction() {
		// With no listener set, ringing is simply ignored.
		if(mListener != null){
			mListener.onActionClose();
		}
	}
	private PhoneStateListener mPhoneListener = new PhoneStateListener(){
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only CALL_STATE_RINGING triggers the callback; idle and off-hook states fall through
			// the switch with no effect.
			switch(state){
				case TelephonyManager.CALL_STATE_RINGING:
					performAction();
					break;
			}
		}
	};
	public void setAction(IntentFilter filter){
		filter.addAction("android.intent.action.PHONE_STATE");
	}
	public void setRingReceiver(RingReceiverListener listener){
		mListener = listener;
	}
	/** Stops the call-state listening that onReceive started, so the telephony service lets go of the listener. */
	public void stopListening(Context context){
		((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
	}
}
