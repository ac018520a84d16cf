/*
 * Receives push registration broadcasts through the library's RegisterBroadcastReceiver and does
 * nothing when the registration action arrives.
 */
package net.obmetra.zdravo.habitizer_library.receiver;

import android.content.Context;
import android.content.Intent;

import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

public class PushWooshRegisterReceiver extends RegisterBroadcastReceiver {

	@Override
	protected void onRegisterActionReceive(Context context, Intent intent) {
	}
}
