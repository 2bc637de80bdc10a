/*
 * Shows calibration instructions for a solar regulator and lets the user either go on to the
 * passcode screen to calibrate, or skip calibration by sending a chain of text commands over
 * Bluetooth LE. Commands go out through sendingStringThroughPLXBluetoothLib, which uses either the
 * Zentri manager or the BGXpress service, chosen by the regulator version held in Constants.
 * Replies from both transports are appended to one shared buffer.
 * processDataThroughPLXBluetoothLib acts only once that buffer holds a '>' prompt, and matches the
 * reply text to pick the next command. The skip chain runs set phaseslearned 1, set regulation 0,
 * save and exit, then opens the main screen; a connect event first sends get ver and, after a V2.2
 * reply, get sr status. Receivers and the service binding are set up in onResume and released in
 * onPause.
 */
package com.drarador.SetupPages;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalibrationInstructionLegionThreeActivity extends AppCompatActivity {

	private BroadcastReceiver bgxReceiver;
	private ServiceConnection mConnection;
	private ZentriOSBLEService mService;
	private boolean mBound = false;
	private static final String TAG = CalibrationInstructionLegionThreeActivity.class.getSimpleName();
	private Dialog mPermissionRationaleDialog;
	private Runnable mConnectTimeoutTask;
	private Runnable mStopScanTask;
	private Runnable startScanningRunnable;
	private boolean mConnecting = false;
	private boolean mConnected = false;
	private Handler mHandler;

	Button calibrateButton;
	Button skipButton;
	private AlertDialog alert11;

	long startTime;
	long endTime;

	/**
	 * Collects reply text from either transport across chunks. It is emptied before a chain
	 * command is sent and after each reply containing '>' is handled, so each match sees only the
	 * latest reply.
	 */
	StringBuffer tempStringLongString = new StringBuffer("");
	/**
	 * The last command started, without its trailing carriage return. The retry switch resends by
	 * this name; a name it does not list, such as get ver or the empty string, is not resent.
	 */
	String currentCommands = "";

	private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";

	private static final long CONNECT_TIMEOUT_MS = 30000;
	private static final long SCAN_PERIOD = 30000;
	private static final int BLE_ENABLE_REQ_CODE = 1;
	private static final int LOC_ENABLE_REQ_CODE = 2;
	private static final String LOC_PERM = Manifest.permission.ACCESS_COARSE_LOCATION;

	public ZentriOSBLEManager mZentriOSBLEManager;

	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mBroadcastReceiver;
	private IntentFilter mReceiverIntentFilter;

	TextView centerTextView;
	ImageView imageView;
	/**
	 * Counts resends of currentCommands since the last command was started; each successful step
	 * sets it back to 0.
	 */
	int retry = 0;

	/**
	 * Refreshed from Constants in each onResume; only the BGX write path passes it on.
	 */
	String deviceAddress = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_calibration_instruction_page_legionthree);

		centerTextView = findViewById(R.id.calibration_instruction_content_textview_legionthree);
		imageView = findViewById(R.id.calibration_instruction_center_image_legionthree);
		// Method "1" shows the load-based text with the image cleared by resource 0. Method "2"
		// and any other value show the same breaker and solar-noon steps with the panel image.
		if (Constants.getInstance().calibrationMethod.equals("1")){
			imageView.setImageResource(0);
			centerTextView.setText("This calibration method requires a minimum of 240W load per phase and stable power usage of your home. Please refrain from using any heavy load appliances such as washers, dryers, microwaves during this calibration procedure. If your home does not meet the minimum load requirements, try turning on lights, flat screen TV or any other stable (non quickly changing loads). Tap calibrate to proceed.");
		}else if (Constants.getInstance().calibrationMethod.equals("2")){
			imageView.setImageResource(R.drawable.calibrateacpanel);
			centerTextView.setText("1. Turn OFF all circuit breakers that does NOT belong to Legion Solar system.\n\n" +
					"2. Leave the Main circuit breaker ON.\n\n3. Calibration must be performed near solar noon with no cloud cover and clean solar panels for best performance. ");
		}else{
			imageView.setImageResource(R.drawable.calibrateacpanel);
			centerTextView.setText("1. Turn OFF all circuit breakers that does NOT belong to Legion Solar system.\n\n" +
					"2. Leave the Main circuit breaker ON.\n\n3. Calibration must be performed near solar noon with no cloud cover and clean solar panels for best performance. ");
		}

		skipButton = findViewById(R.id.calibration_instruction_skip_button_legionthree);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recorded before the dialog appears, so it stays 1 even when the user dismisses
				// the warning.
				Constants.getInstance().skipOrCalibrate = 1;
				final AlertDialog.Builder builder1 = new AlertDialog.Builder(CalibrationInstructionLegionThreeActivity.this);
				builder1.setTitle("Warning!");
				builder1.setMessage("Calibration is REQUIRED for Legion Solar regulation services to contain energy behind the meter. Are you sure you want to skip calibration?");
				builder1.setCancelable(false);

				builder1.setPositiveButton(
						Html.fromHtml("<font color='#FF0000'>Confirm</font>"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The buffer is emptied so the reply to this command is matched on
								// its own. The chain then continues in
								// processDataThroughPLXBluetoothLib once "phases learned set to:
								// 1" and the prompt arrive.
								tempStringLongString.setLength(0);
								Log.d(TAG, "onClick: device address from calibration instruction page ------------ " + deviceAddress);
								sendingStringThroughPLXBluetoothLib(builder1.getContext(), "set phaseslearned 1\r", deviceAddress);
								currentCommands = "set phaseslearned 1";
								retry = 0;
								dialog.cancel();
							}
						});

				builder1.setNegativeButton(
						Html.fromHtml("<font color='#5f9e6b'>Dismiss</font>"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				alert11 = builder1.create();
				alert11.show();
			}
		});
		calibrateButton = findViewById(R.id.calibration_instruction_proceed_button_legionthree);
		calibrateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set to 2 whether or not the user then reaches the passcode screen.
				Constants.getInstance().skipOrCalibrate = 2;
				Intent intent;
				final AlertDialog.Builder builder = new AlertDialog.Builder(CalibrationInstructionLegionThreeActivity.this);
				builder.setTitle("Warning!");
				builder.setMessage("You are attempting to calibrate Solar Regulator out of the optimal solar window time. Run calibration between 10am-3pm with no cloud cover for best performance.");
				builder.setCancelable(false);

				builder.setPositiveButton(
						Html.fromHtml("<font color='#FF0000'>Continue Anyway</font>"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent;
								intent = new Intent(CalibrationInstructionLegionThreeActivity.this, SecurityEnterPasscodeActivity.class);
								startActivity(intent);
								dialog.cancel();
							}
						});
				builder.setNegativeButton(
						Html.fromHtml("<font color='#5f9e6b'>Calibrate Later</font>"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				alert11 = builder.create();
				// The hour string is parsed as an integer. Hours 10 through 14 go straight to the
				// passcode screen: 14 passes, while 9 or 15 shows the out-of-window warning. Its
				// Continue Anyway button opens the same screen.
				String timeHour = getDateAndTimeHour();
				if (Integer.parseInt(timeHour) >= 10 && Integer.parseInt(timeHour) < 15){
					intent = new Intent(CalibrationInstructionLegionThreeActivity.this, SecurityEnterPasscodeActivity.class);
					startActivity(intent);
				}else{
					alert11.show();
				}
			}
		});
		// Takes the manager from the singleton's static field, so writes have a manager before the
		// service binds. onServiceConnected later replaces it with the service's own manager.
		ZentriOSBLEManagerSingleton.getInstance();
		mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read on every resume, so BGX writes target the address Constants holds at that time.
		deviceAddress = Constants.getInstance().deviceAddress;

		bgxReceiver = getBroadcastReceiver();
		// Registered as not exported, so only broadcasts from inside the app reach the BGX
		// receiver.
		ContextCompat.registerReceiver(this, bgxReceiver, getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

		initBroadcastManager();
		initServiceConnection();
		initBroadcastReceiver();
		initReceiverIntentFilter();

		// The service is started as well as bound, so it keeps running when onPause unbinds from
		// it.
		Intent startService = new Intent(this, ZentriOSBLEService.class);
		startService(startService);

		mHandler = new Handler();

		Intent intent = new Intent(this, ZentriOSBLEService.class);
		// A new ServiceConnection object is created in each onResume, and onPause unbinds that
		// same object.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver,
				mReceiverIntentFilter);
	}


	@Override
	protected void onPause() {
		super.onPause();

		// Each receiver and the binding made in onResume are released here, which keeps
		// registration balanced across repeated pause and resume.
		if (mBroadcastReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		}
		if(bgxReceiver != null){
			unregisterReceiver(bgxReceiver);
		}
		if (mConnection != null) {
			unbindService(mConnection);
		}
	}
	public void initBroadcastManager() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
	}

	public void initReceiverIntentFilter() {
		mReceiverIntentFilter = new IntentFilter();
		mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
		mReceiverIntentFilter.addAction("ACTION_CONNECTED");
		mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
		mReceiverIntentFilter.addAction("ACTION_ERROR");
		mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
	}


	private void initServiceConnection() {
		mConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className,
										   IBinder service) {
				// Bound to ZentriOSBLEService; take its BLE manager and switch it to string mode
				ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
				mService = binder.getService();
				mBound = true;
				mZentriOSBLEManager = mService.getManager();
				mZentriOSBLEManager.setMode(1);
				mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				mBound = false;
			}
		};
	}

	private void initBroadcastReceiver() {
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				switch (intent.getAction()) {
					// On connect the regulator is asked for its version. A reply naming V2.2 then
					// leads to get sr status in processDataThroughPLXBluetoothLib.
					case "ACTION_CONNECTED": {
						String BLEDeviceName = ZentriOSBLEService.getData(intent);
						mConnected = true;
						mHandler.removeCallbacks(mConnectTimeoutTask);
						Log.d("Main Activity ", "device name test in action_connected onReceive: " + BLEDeviceName);
						mService.initCallbacks();
						tempStringLongString.setLength(0);
						sendingStringThroughPLXBluetoothLib(context, "get ver\r", deviceAddress);
						currentCommands = "get ver";
						break;
					}

					case "ACTION_DISCONNECTED":
						mConnected = false;
						break;
					case "ACTION_STRING_DATA_READ": {
						StringBuffer data = new StringBuffer();
						data.append(ZentriOSBLEService.getData(intent));
						String temp = data.toString();
						// Carriage returns are stripped and the chunk is appended whole. Matching
						// waits until the '>' prompt has arrived in the buffer.
						temp = temp.replaceAll("\r", "");
						Log.d("before assign string", "onReceive: " + temp);
						tempStringLongString.append(temp);
						Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);
						processDataThroughPLXBluetoothLib(context, deviceAddress, intent, data);
						break;
					}
					case "ACTION_ERROR":

						// Only CONNECT_FAILED changes state. A failure while still connecting
						// clears mConnecting; any other such failure marks the link as down. Other
						// error codes are ignored.
						ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
						if (errorCode == ErrorCode.CONNECT_FAILED) {
							if (!mConnected && mConnecting) {
								mConnecting = false;
								break;
							} else {
								mConnected = false;
								break;
							}
						}
						break;
				}
			}
		};
	}

	private BroadcastReceiver getBroadcastReceiver()
	{
		bgxReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				BGX_CONNECTION_STATUS status;

				String action = intent.getAction();

				// Keys off of the received action.
				switch (action)
				{
					case "com.silabs.bgx.intent.data-received":

						StringBuffer data = new StringBuffer();

						data.append(intent.getStringExtra("data"));

						String temp = data.toString();
						temp = temp.replaceAll("\r", "");
						// A one-character chunk, such as a lone '>', is always appended. A longer
						// chunk is appended only if the buffer does not already contain it, so
						// text delivered twice is not doubled. For example, with "save done"
						// already buffered, a second "save done" is dropped but a following ">" is
						// still added.
						if (temp.length() == 1){
							tempStringLongString.append(temp);
						}else{
							if (!tempStringLongString.toString().equals(temp)){
								if (!tempStringLongString.toString().contains(temp)){
									tempStringLongString.append(temp);
								}
							}
						}
						Log.d("before assign string","BGX received string ------ " + temp);
						Log.d("before assign string","BGX before received string device address ------ " + deviceAddress);

						processDataThroughPLXBluetoothLib(context, deviceAddress, intent, data);

					case "com.silabs.bgx.intent.mode-state-change":

						Log.d("bgx_dbg", "BGX Bus Mode Change");

						Log.d("before set bus mode","device address -------- " + deviceAddress);
						break;

					case "com.silabs.bgx.intent.connection-status-change":
						break;
					default:
						// Other actions skip the connection status handling.
						return;
				}

				// Read for every action that reaches this point. Intents without the extra give
				// null and skip the switch, and each status is only logged.
				status = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");

				if (status != null)
				{
					// Processes the specified Intent based on the connection status.
					switch (status)
					{
						case CONNECTED:
							Log.d("BGX Connected", "successful");
							break;

						case CONNECTING:
							Log.d("BGX Connecting", "successful");
							break;

						case DISCONNECTING:
							Log.d("BGX Disconnecting", "successful");
							break;

						case DISCONNECTED:
							Log.d("BGX Disconnected", "successful");
							break;

						case INTERROGATING:
							Log.d("BGX Interrogating", "successful");
							break;

						default:
							// Logs that the connection status is unknown.
							Log.d("BGX unknow state", "unknow connection state");
							break;
					}
				}
			}
		};
		return bgxReceiver;
	}
	/**
	 * The filter lists scan, connection, data, bus-mode, password and serial-write actions. The
	 * receiver acts only on data-received, mode-state-change and connection-status-change, and
	 * returns early for the rest.
	 */
	private IntentFilter getIntentFilter()
	{
		IntentFilter filter = new IntentFilter();

		// Adds scan intent actions.
		filter.addAction("com.silabs.bgx.intent.scan-device-discovered");

		// Adds BGX connection intent actions.
		filter.addAction("com.silabs.bgx.intent.connection-status-change");
		filter.addAction("com.silabs.bgx.intent.scan-mode-change");
		filter.addAction("com.silabs.bgx.intent.data-received");

		// Adds bus mode intent actions.
		filter.addAction("com.silabs.bgx.action.CancelConnection");
		filter.addAction("com.silabs.bgx.action.Connect");
		filter.addAction("com.silabs.bgx.action.Disconnect");
		filter.addAction("com.silabs.bgx.action.ReadBusMode");
		filter.addAction("com.silabs.bgx.action.StartScan");
		filter.addAction("com.silabs.bgx.action.WriteBusMode");
		filter.addAction("com.silabs.bgx.intent.mode-state-change");


		// Adds management service intent actions.
		filter.addAction("com.silabs.bgx.busmode.password.required");

		// Adds device service intent actions.
		filter.addAction("com.silabs.bgx.action.WriteSerialData");

		return filter;
	}

	/**
	 * "AMS" writes through the Zentri manager and "BGX" through a BGXpress service call with the
	 * device address; any other version value sends nothing.
	 */
	private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress){
		if (Constants.getInstance().solarRegulatorVersion.equals("AMS")){
			mZentriOSBLEManager.writeData(sendingString);
		}else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")){
			BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
		}
	}

	private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer data) {
		// Acts only once the '>' prompt is in the buffer, so a reply split over several chunks is
		// matched whole. Branches are tried in order and the first match wins. For example, a
		// buffer holding both "save done" and "exit done" is handled as save done, and exit is
		// sent.
		if (tempStringLongString.toString().contains(">")) {
			if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {
				tempStringLongString.setLength(0);
				sendingStringThroughPLXBluetoothLib(context, "get sr status\r", deviceAddress);
				currentCommands = "get sr status";
				retry = 0;
			}else if(tempStringLongString.toString().contains("Locked: Invalid command")){
				Intent i = new Intent(CalibrationInstructionLegionThreeActivity.this, SecurityEnterPasscodeActivity.class);
				startActivity(i);
			}else if (tempStringLongString.toString().contains("phases learned set to: 1")){
				tempStringLongString.setLength(0);
				sendingStringThroughPLXBluetoothLib(context, "set regulation 0\r", deviceAddress);
				currentCommands = "set regulation 0";
				retry = 0;
			}else if (tempStringLongString.toString().contains("regulation set to")){
				tempStringLongString.setLength(0);
				sendingStringThroughPLXBluetoothLib(context, "save\r", deviceAddress);
				currentCommands = "save";
				retry = 0;
			}else if(tempStringLongString.toString().contains("save done")){
				tempStringLongString.setLength(0);
				sendingStringThroughPLXBluetoothLib(context, "exit\r", deviceAddress);
				currentCommands = "exit";
				retry = 0;
			}else if(tempStringLongString.toString().contains("exit done")){

				if(Constants.getInstance().v2orv3.equals("v2")){
					Intent i = new Intent(CalibrationInstructionLegionThreeActivity.this, MainLegionThreeActivity.class);
					startActivity(i);
				}else if(Constants.getInstance().v2orv3.equals("v3")){
					Intent i = new Intent(CalibrationInstructionLegionThreeActivity.this, MainLegionThreeActivity.class);
					startActivity(i);
				}else{
					Intent i = new Intent(CalibrationInstructionLegionThreeActivity.this, MainLegionThreeActivity.class);
					startActivity(i);
				}
			}else{
				// A complete reply that matches no step is resent at most three times (retry 0, 1,
				// 2). After that, retry and currentCommands are reset and the chain stops. The
				// counter is reset each time a new command is started.
				if (retry < 3){
					tempStringLongString.setLength(0);

					// Resends the current command only
					switch (currentCommands){
						case "set phaseslearned 1":
							sendingStringThroughPLXBluetoothLib(context, "set phaseslearned 1\r", deviceAddress);
							break;
						case "get sr status":
							sendingStringThroughPLXBluetoothLib(context, "get sr status\r", deviceAddress);
							break;
						case "set regulation 0":
							sendingStringThroughPLXBluetoothLib(context, "set regulation 0\r", deviceAddress);
							break;
						case "save":
							sendingStringThroughPLXBluetoothLib(context, "save\r", deviceAddress);
							break;
						case "exit":
							sendingStringThroughPLXBluetoothLib(context, "exit\r", deviceAddress);
							break;
						// Get ver and an empty name land here: nothing is resent, but retry still
						// counts up toward the limit.
						default:
							break;
					}
					retry++;
				}else{
					retry = 0;
					currentCommands = "";
				}
			}

			// Empties the buffer after every handled reply, including the locked, exit done and
			// give-up branches, so the next reply starts empty.
			tempStringLongString.setLength(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes whichever warning dialog was created last, so it does not stay attached to a
		// destroyed activity.
		if (alert11 != null) {
			alert11.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
	}

	private String getDateAndTimeHour(){
		// Uses the device's local time from Calendar.getInstance.
		Date date = Calendar.getInstance().getTime();

		// Hour of day, taken from a yyyyMMddHHmm timestamp
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
		Log.d(TAG, "onReceive: engine start time ==== " + formatter.format(date));

		// The pattern puts the two hour digits at index 8 and 9, so a time of 09:45 yields "09",
		// which the caller parses as 9.
		return formatter.format(date).substring(8, 10);
	}
}
