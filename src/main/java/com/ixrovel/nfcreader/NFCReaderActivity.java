/*
 * Reads key=value text from NFC NDEF tags and uses it to connect the app to a cloud account.
 * onCreate closes the screen when the device has no NFC adapter. onResume routes tag intents to
 * this activity and, when it was started by an NDEF-discovered intent, decodes each record's text
 * and collects uuid, id and pwd. It then hashes the password and asks the sync service, off the
 * main thread, to connect, showing the outcome in a dialog whose dismissal finishes the activity.
 */
package com.ixrovel.nfcreader;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.util.Sha1Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.TreeMap;

@SuppressLint("Registered")
public class NFCReaderActivity extends MnoActivity {

	private NfcAdapter nfcAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty view is the whole layout; the user sees only toasts and dialogs.
		View view = new View(this);
		setContentView(view);

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// Check for available NFC Adapter
		if (nfcAdapter == null) {
			Toast.makeText(this, "Le matériel ne supporte pas NFC.", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Intent intent = getIntent();
		// Relaunches this same class with SINGLE_TOP, so a tag read while the activity is in front
		// is delivered to the existing instance rather than a new one.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// null filters and tech lists: dispatch everything
		nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);

		// check to see if this is a nfc Event
		String action = getIntent().getAction();
		// Only NDEF-discovered intents are parsed; any other launch just enables dispatch and
		// waits.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			Log.i("NFC Reader", "ok2");
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (rawMsgs != null) {
				// Keys from all records and messages share one map, so a repeated key keeps the
				// last value read.
				Map<String, String> data = new TreeMap<>();
				for (int i = 0; i < rawMsgs.length; i++) {
					NdefMessage nm = (NdefMessage) rawMsgs[i];
					NdefRecord[] records = nm.getRecords();
					for (int j = 0; j < records.length; j++) {
						NdefRecord ndefRecord = records[j];
						ndefRecord.getId();
						ndefRecord.getTnf();
						ndefRecord.getType();
						ndefRecord.getPayload();
						String message = decodeNdefText(ndefRecord.getPayload());
						// Splits on every "=", so "pwd=a=b" gives three parts and only "pwd" and
						// "a" are kept; a payload that fails to decode gives zero parts.
						String[] cleValeur = message == null ? new String[0] : message.split("=");
						switch (cleValeur.length) {
							case 1:
								break;
							case 2:
								break;
						}
						// A malformed record only shows a toast, and parsing goes on with the
						// remaining records.
						if (cleValeur.length < 2) {
							Toast.makeText(this, "Problème : le texte n'est pas au format " + "cle=valeur", Toast.LENGTH_LONG).show();
						} else {
							data.put(cleValeur[0], cleValeur[1]);
						}
					}
				}
				final String uuidValue = data.get("uuid");
				final String id = data.get("id");
				final String pwd = data.get("pwd");
				// All three keys are required; any missing one stops processing before the network
				// is touched.
				if (uuidValue == null || id == null || pwd == null) {
					Toast.makeText(this, "Problème : le texte n'est pas au format " + "cle=valeur", Toast.LENGTH_LONG).show();
					return;
				}
				final int uuid;
				try {
					// Trimmed first, so " 42 " parses to 42, while a non-numeric value aborts with
					// the same toast.
					uuid = Integer.parseInt(uuidValue.trim());
				} catch (NumberFormatException e) {
					Toast.makeText(this, "Problème : le texte n'est pas au format " + "cle=valeur", Toast.LENGTH_LONG).show();
					return;
				}
				// The plain pwd is not sent: the subscription carries sha1Hex of the id followed
				// by sha1Hex(pwd).
				final String password = Sha1Utils.sha1Hex(id + Sha1Utils.sha1Hex(pwd));
				final EndUserSubscription subscription = new EndUserSubscription(uuid, id, password);
				// The cloud is asked off the main thread; the account is connected only if it takes the key.
				Observable.fromCallable(() -> MnoConfigurator.getSyncService().connectToCloudViaEndUserSubscription(subscription))
						.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
						.subscribe(connected -> DialogBuilder.showMessage(this, "Connexion au cloud", connected
								? "Vous êtes maintenant connecté au compte de " + id + "."
								: "Problème : la connexion au compte de " + id + " a échoué.", this::finish),
								error -> DialogBuilder.showMessage(this, "Connexion au cloud",
										"Problème : la connexion au compte de " + id + " a échoué.", this::finish));
			}
		}
	}

	/**
	 * Unpack a message segment into a String.
	 *
	 * @return the decoded string, or null if the encoding is wrong.
	 */
	private static String decodeNdefText(byte[] textRecord) {
		// A null payload decodes to null, which the caller treats as a malformed record.
		if (textRecord == null) return null;
		try {
			// Status byte: bit 7 gives the encoding, the low bits the language code length
			String textEncoding = ((textRecord[0] & 128) == 0) ? "UTF-8" : "UTF-16";
			int languageCodeLength = textRecord[0] & 63;
			// The text starts after the status byte and the language code. For example, status
			// byte 0x02 means UTF-8 and a two-byte language, so decoding starts at offset 3 and
			// covers the length minus 3. An empty array throws inside the try and gives null.
			return new String(textRecord, languageCodeLength + 1, textRecord.length - languageCodeLength - 1, textEncoding);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		nfcAdapter.disableForegroundNdefPush(this);
	}

	@Override
	public final String getPageName() {
		// Fixed page identifier for this activity.
		return "NFCReader";
	}
}
