/*
 * Loads the stored link mode, scanned code, cloud account and video mode into fields and views in
 * onCreate, then keeps every edit in memory. The default buttons and smart choice change
 * connectMode and redraw through showConnectMode, the spinner toggles the account rows through
 * showAccount, and a scan comes back through onActivityResult into natuid. The settings buttons
 * only open other screens. commit writes the three preference files and, for a non-empty code, the
 * config table, then signals the main screen; leaving any other way writes nothing.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.qrcode.lib.CaptureActivity;
import com.galdaro.smarthome.util.NetworkTool;

/**
 * Connection-mode screen. It picks the default link to the gateway (netmode/connectmode: lan,
 * p2p, mqtt or ddns), opens the settings screen of each link, picks how the video button opens
 * video (netmode/dvrmode: p2p, km or the DVR of the LAN settings, "lan") with the cloud account
 * for km (dahua/account, dahua/password), and scans the gateway's code (netset/natuid, and config
 * row 1's anypadID).
 * Nothing is stored until commit, which then has Main_Activity rebuild its link.
 */
public class ConnectModesetActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for the scan screen; onActivityResult ignores results carrying any other code.
	 */
	private static final int SCAN_REQUEST = 1;
	/** sp_mode_dev positions: setdvrmoda, setdvrmodb, setdvrmodc. */
	private static final String[] DVR_MODES = { "p2p", "km", "lan" };

	private TextView result, netset_info;
	private Spinner sp_mode_dev;
	private View layout_account, layout_password;
	private EditText et_user_name, et_password;
	private View lan_as_default, p2p_as_default, mqtt_as_default, ddns_as_default, smartchoise_as_default;

	/**
	 * netmode holds connectmode and dvrmode, the second file the cloud account name and password,
	 * and netset the scanned code natuid.
	 */
	private SharedPreferences netmode, dahua, netset;
	/**
	 * Pending default link, shown by showConnectMode and written only by commit; it starts as the
	 * stored value, or "mqtt" when none is stored.
	 */
	private String connectMode;
	/**
	 * Pending scanned code: it starts as the stored natuid (empty when none) and is replaced by
	 * each successful scan.
	 */
	private String natuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_connect_modeset);
		netmode = getSharedPreferences("netmode", Context.MODE_PRIVATE);
		dahua = getSharedPreferences("dahua", Context.MODE_PRIVATE);
		netset = getSharedPreferences("netset", Context.MODE_PRIVATE);

		result = (TextView) findViewById(R.id.result);
		netset_info = (TextView) findViewById(R.id.netset_info);
		sp_mode_dev = (Spinner) findViewById(R.id.sp_mode_dev);
		layout_account = findViewById(R.id.layout_account);
		layout_password = findViewById(R.id.layout_password);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_password = (EditText) findViewById(R.id.et_password);
		lan_as_default = findViewById(R.id.net_set_lan_as_default);
		p2p_as_default = findViewById(R.id.net_set_p2p_as_default);
		mqtt_as_default = findViewById(R.id.net_set_mqtt_as_default);
		ddns_as_default = findViewById(R.id.net_set_ddns_as_default);
		smartchoise_as_default = findViewById(R.id.net_set_smartchoise_as_default);

		// Every id here must exist in the layout, or findViewById returns null and the listener
		// call throws; all of these clicks land in onClick.
		int[] clickable = { R.id.net_set_scan, R.id.net_set_lan_detail, R.id.net_set_p2p_detail,
				R.id.net_set_mqtt_detail, R.id.net_set_ddns_detail, R.id.net_set_lan_as_default,
				R.id.net_set_p2p_as_default, R.id.net_set_mqtt_as_default, R.id.net_set_ddns_as_default,
				R.id.net_set_smart_choise, R.id.net_set_smartchoise_as_default, R.id.net_set_commit,
				R.id.net_set_cancleandleav };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}

		connectMode = netmode.getString("connectmode", "mqtt");
		natuid = netset.getString("natuid", "");
		result.setText(natuid);
		et_user_name.setText(dahua.getString("account", ""));
		et_password.setText(dahua.getString("password", ""));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] { getString(R.string.setdvrmoda), getString(R.string.setdvrmodb), getString(R.string.setdvrmodc) });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_mode_dev.setAdapter(adapter);
		sp_mode_dev.setPrompt(getString(R.string.setdvrmod));
		// Maps the stored video mode to a spinner position: only "p2p" (0) and "km" (1) are
		// searched, and anything else, including "lan", an unknown value or the empty default,
		// keeps position 2. Example: "km" gives 1, "xyz" gives 2, which is "lan".
		String dvrMode = netmode.getString("dvrmode", "");
		int position = DVR_MODES.length - 1;
		for (int i = 0; i < DVR_MODES.length - 1; i++) {
			if (DVR_MODES[i].equals(dvrMode)) {
				position = i;
			}
		}
		sp_mode_dev.setSelection(position);
		// Called directly because the listener is set only afterwards, so the account rows match
		// the stored mode from the start.
		showAccount(position);
		sp_mode_dev.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				showAccount(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		showConnectMode();
	}

	/** The account rows belong to the cloud account mode (km) only. */
	private void showAccount(int position) {
		// The position indexes DVR_MODES, so it must be 0 to 2; only position 1, "km", shows the
		// rows.
		int visibility = DVR_MODES[position].equals("km") ? View.VISIBLE : View.GONE;
		layout_account.setVisibility(visibility);
		layout_password.setVisibility(visibility);
	}

	/**
	 * Checks exactly the button whose mode equals connectMode and fills the info text from the
	 * matching string; any other value checks none and empties the text. The smart choice box is
	 * always cleared because smart choice resolves to "lan" or "p2p", and that button is checked
	 * instead.
	 */
	private void showConnectMode() {
		setChecked(lan_as_default, connectMode.equals("lan"));
		setChecked(p2p_as_default, connectMode.equals("p2p"));
		setChecked(mqtt_as_default, connectMode.equals("mqtt"));
		setChecked(ddns_as_default, connectMode.equals("ddns"));
		setChecked(smartchoise_as_default, false);
		int name = connectMode.equals("lan") ? R.string.set2lan : connectMode.equals("p2p") ? R.string.set2p2p
				: connectMode.equals("mqtt") ? R.string.set2mqtt : connectMode.equals("ddns") ? R.string.set2ddns : 0;
		netset_info.setText(name == 0 ? "" : getString(name));
	}

	private void setChecked(View view, boolean checked) {
		if (view instanceof Checkable) {
			((Checkable) view).setChecked(checked);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_set_scan:
			startActivityForResult(new Intent(this, CaptureActivity.class), SCAN_REQUEST);
			break;
		case R.id.net_set_lan_detail:
			startActivity(new Intent(this, Smarthome_Set_Activity.class));
			break;
		case R.id.net_set_p2p_detail:
			startActivity(new Intent(this, Smarthome_Setp2p_Activity.class));
			break;
		case R.id.net_set_mqtt_detail:
			startActivity(new Intent(this, Smarthome_Setmqtt_Activity.class));
			break;
		case R.id.net_set_ddns_detail:
			startActivity(new Intent(this, Smarthome_Setddns_Activity.class));
			break;
		case R.id.net_set_lan_as_default:
			connectMode = "lan";
			showConnectMode();
			break;
		case R.id.net_set_p2p_as_default:
			connectMode = "p2p";
			showConnectMode();
			break;
		case R.id.net_set_mqtt_as_default:
			connectMode = "mqtt";
			showConnectMode();
			break;
		case R.id.net_set_ddns_as_default:
			connectMode = "ddns";
			showConnectMode();
			break;
		case R.id.net_set_smart_choise:
		case R.id.net_set_smartchoise_as_default:
			// Smart choice: the LAN while on Wi-Fi, otherwise P2P.
			connectMode = NetworkTool.isWifiConnected(this) ? "lan" : "p2p";
			showConnectMode();
			break;
		// commit runs before finish; its preference writes use commit(), which stores them
		// synchronously, so they are in place when the screen closes.
		case R.id.net_set_commit:
			commit();
			finish();
			break;
		case R.id.net_set_cancleandleav:
			finish();
			break;
		}
	}

	private void commit() {
		// The spinner always has a selection set in onCreate, so this position indexes DVR_MODES
		// within range.
		String dvrMode = DVR_MODES[sp_mode_dev.getSelectedItemPosition()];
		SharedPreferences.Editor editor = netmode.edit();
		// An empty mode keeps whatever is stored; onClick never sets an empty mode, so this
		// happens only when an empty value was stored.
		if (!connectMode.equals("")) {
			editor.putString("connectmode", connectMode);
		}
		editor.putString("dvrmode", dvrMode);
		editor.commit();
		// The account is saved only for "km"; the name is trimmed, and the password is kept
		// exactly as typed.
		if (dvrMode.equals("km")) {
			dahua.edit().putString("account", et_user_name.getText().toString().trim())
					.putString("password", et_password.getText().toString()).commit();
		}
		// natuid is always written, so an empty code overwrites a stored one, while the config
		// table is touched only for a non-empty code.
		netset.edit().putString("natuid", natuid).commit();
		// The scanned code is the gateway's id: UDP discovery (Thread_IP_Change) asks for config row 1's anypadID.
		if (!natuid.equals("")) {
			ContentValues values = new ContentValues();
			values.put("anypadID", natuid);
			DatabaseOperate db = new DatabaseOperate(this);
			// A null read means config has no row with _id 1, so the code is inserted; otherwise
			// row 1's anypadID is updated in place.
			if (db.readStringData("config", new String[] { "_id" }, "_id", "_id=?", new String[] { "1" }) == null) {
				db.insertData("config", values);
			} else {
				db.updataData("config", values, "_id=?", new String[] { "1" });
			}
		}
		// Main_Activity reads the new mode and rebuilds its link (connectHandler 12).
		App app = (App) getApplication();
		// When App holds no activity, nothing is signalled and the new mode is simply stored.
		if (app.getmActivity() != null) {
			app.getmActivity().connectHandler.sendEmptyMessage(12);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or missing data leaves natuid as it was.
		if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK && data != null) {
			String text = data.getStringExtra("result");
			if (text != null) {
				// Trimmed and shown at once, but stored only if the user then commits.
				natuid = text.trim();
				result.setText(natuid);
			}
		}
	}
}
