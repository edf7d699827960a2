/*
 * Keeps a per-slot cache of display names for the device's SIM slots and turns it into labels,
 * operator icons and operator types. The constructor reads the first names synchronously through
 * update() and then registers a receiver. Later telephony, locale and airplane-mode broadcasts
 * post at most one pending EVT_UPDATE message, and its handler reruns update() on a background
 * AsyncTask. When that task finishes it replaces mNames and broadcasts ACTION_SIM_INFO_CHANGED if
 * the names changed. getNames and getName read the cached mNames and layer custom and operator
 * names over a numbered per-slot label.
 */
package com.talletia.mifavor.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.mifavor.R;

import java.util.Arrays;
import java.util.HashMap;

public class Sim {
	private static final int EVT_UPDATE = 0;
	private static final int EVT_UPDATE_WITHOUT_BROADCAST = 1;
	public static final String ACTION_SIM_INFO_CHANGED = "com.talletia.mifavor.settings.SIM_INFO_CHANGED";
	private static final String TAG = "ZteSim";
	
	public static final int SIM_CM = 0;
	public static final int SIM_CU = 1;
	public static final int SIM_CT = 2;
	public static final int SIM_OTHERS = -1;
	
	/**
	 * Maps an operator code, as returned by getSimOperator, to SIM_CM, SIM_CU or SIM_CT. A code
	 * missing from the map gives SIM_OTHERS from getType, the default icon, and no fallback
	 * operator name.
	 */
	private HashMap<String, Integer> mSimType = new HashMap<String, Integer>();
	
	/**
	 * Label modes for getNames. The SIMX modes start from the numbered slot label and overlay any
	 * available names, while NAME_OPERATOR and NAME_CUSTOM_OPERATOR fall back to an empty string
	 * instead.
	 */
	public static final int NAME_SIMX = 0;
	public static final int NAME_CUSTOM_SIMX = 1;
	public static final int NAME_OPERATOR_SIMX = 2;
	public static final int NAME_CUSTOM_OPERATOR_SIMX = 3;
	public static final int NAME_OPERATOR = 4;
	public static final int NAME_CUSTOM_OPERATOR = 5;
	/**
	 * Latest names, indexed by slot. UpdateSimInfo replaces the whole array and never edits it in
	 * place.
	 */
	private SimName mNames[];
	private final int mNumPhones;
	private TelephonyManager mTelephonyManager;
	private Context mContext;
	/**
	 * Alias lists in the same order as the type constants and mNameRes, so a match in outer index
	 * i resolves to the string mNameRes[i].
	 */
	private String[][] mTranslateNames;
	/**
	 * Per-slot switch read by update() to choose between SPN and network name. Every slot starts
	 * true, and nothing in this class changes it.
	 */
	private boolean[] mShowSpn;

    private SubscriptionManager mSubscriptionManager;
	
	private Sim(Context context) {
		mSimType.put("46000", SIM_CM);
		mSimType.put("46002", SIM_CM);
		mSimType.put("46004", SIM_CM);
		mSimType.put("46007", SIM_CM);
		mSimType.put("46008", SIM_CM);

		mSimType.put("46001", SIM_CU);
		mSimType.put("46006", SIM_CU);
		mSimType.put("46009", SIM_CU);
		mSimType.put("45407", SIM_CU);

		mSimType.put("46003", SIM_CT);
		mSimType.put("46005", SIM_CT);
		mSimType.put("46011", SIM_CT);
		mSimType.put("46012", SIM_CT);
		mSimType.put("46059", SIM_CT);
		mSimType.put("45502", SIM_CT);
		mSimType.put("45507", SIM_CT);
		mSimType.put("46099", SIM_CT);

		mContext = context;

		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mSubscriptionManager = SubscriptionManager.from(mContext);
		mNumPhones = mTelephonyManager.getPhoneCount();
		Log.d(TAG, "mNumPhones=" + mNumPhones);
		mTranslateNames = new String[][] {
				mContext.getResources().getStringArray(R.array.sim_names_cm),
				mContext.getResources().getStringArray(R.array.sim_names_cu),
				mContext.getResources().getStringArray(R.array.sim_names_ct)
		};
		mShowSpn = new boolean[mNumPhones];
		for (int i = 0; i < mNumPhones; i++) {
			mShowSpn[i] = true;
		}

		// update() reads mTranslateNames and mShowSpn, so it must run only after both are filled.
		// The first names are therefore read on the caller's thread.
		mNames = update();
		registerReceivers();
	}

	private static Sim mInstance;
	
	/**
	 * Lazily creates one shared instance bound to the application context, so the registered
	 * receiver is not tied to one activity. Once the instance exists, the context argument is
	 * ignored.
	 */
	public static Sim getInstance(Context context) {
		if (mInstance == null) {
			Log.d(TAG, "new instance");
			mInstance = new Sim(context.getApplicationContext());
		}
		return mInstance;
	}
	
	private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction(Intent.ACTION_SIM_STATE_CHANGED);
        intentFilter.addAction("android.provider.Telephony.SPN_STRINGS_UPDATED");
        intentFilter.addAction("android.intent.action.ACTION_SUBINFO_RECORD_UPDATED");
        mContext.registerReceiver(mReceiver, intentFilter);
    }
	
    /**
     * Every registered broadcast schedules a refresh. SPN updates are only logged first, and an
     * SPN update that reports slot -1 triggers no refresh at all.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "<<<" + intent.getAction());

			if ("android.provider.Telephony.SPN_STRINGS_UPDATED".equals(intent.getAction())) {
				int slot = intent.getIntExtra("slot", 0);
				// The slot extra defaults to 0 when absent, so only an explicit -1 skips the
				// refresh.
				if (slot == -1) {
					return;
				}

				Log.d(TAG, "(slot,plmn,spn,show)=" + slot + "," + intent.getStringExtra("plmn") + "," + intent.getStringExtra("spn") + "," + intent.getBooleanExtra("showSpn", false));
			}

			// Checking for a pending message coalesces bursts of broadcasts. For example, five
			// arriving before the handler runs yield one EVT_UPDATE and one background task.
			if (!mReceiverHandler.hasMessages(EVT_UPDATE)) {
				mReceiverHandler.sendEmptyMessage(EVT_UPDATE);
			}
        }
    };

	/**
	 * Bound to the looper of the thread that built the instance. Both events start the same task
	 * and pass msg.what, which the task uses to decide whether to broadcast.
	 */
	private Handler mReceiverHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
                case EVT_UPDATE:
                case EVT_UPDATE_WITHOUT_BROADCAST: {
                    UpdateSimInfo updateSimInfo = new UpdateSimInfo();

                    updateSimInfo.execute(msg.what);
                }
                break;
            }
        }
    };

	/**
	 * Returns a fresh array with one SimName per slot. A slot without an active subscription keeps
	 * both fields null. An exception while reading a slot leaves its operator null but keeps any
	 * custom name already set.
	 */
	private SimName[] update() {
		SimName[] names = new SimName[mNumPhones];
		for (int i = 0; i < mNumPhones; i++) {
			names[i] = new SimName();
		}

        SubscriptionInfo subscriptionInfo;

		for (int i = 0; i < mNumPhones; i++) {
            subscriptionInfo = mSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(i);

            if (subscriptionInfo != null) {
                int subId = subscriptionInfo.getSubscriptionId();

                // Only a non-empty display name entered by the user counts as custom; names from
                // any other source are ignored here.
                if (subscriptionInfo.getDisplayNameSource() ==
                        SubscriptionManager.NAME_SOURCE_USER_INPUT) {
                    String customName = subscriptionInfo.getDisplayName().toString();

                    if (!TextUtils.isEmpty(customName)) {
                        Log.d(TAG, "custom:" + i);
                        names[i].custom = customName;
                    }
                }

                String sim, spn, plmn;

                try {
                    // Above API level P, a per-subscription TelephonyManager supplies the values.
                    // On older levels the shared manager is queried by subscription id, or by slot
                    // index for the SPN.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        TelephonyManager telephonyManager = new TelephonyManager(mContext, subId);

                        sim = telephonyManager.getSimOperator();
                        spn = telephonyManager.getSimOperatorName();
                        plmn = telephonyManager.getNetworkOperatorName();
                    } else {
                        sim = mTelephonyManager.getSimOperator(subId);
                        spn = mTelephonyManager.getSimOperatorNameForPhone(i);
                        plmn = mTelephonyManager.getNetworkOperatorName(subId);
                    }

                    Log.d(TAG, "(spn,plmn):" + spn + "," + plmn);

                    // With mShowSpn true, the SPN is used whenever it is non-empty, otherwise the
                    // network name. With it false, the SPN is used only when the network name is
                    // empty. Example: spn "" and plmn "Net" with the flag true give host "Net".
                    String host = (mShowSpn[i] ? !TextUtils.isEmpty(spn) : TextUtils.isEmpty(plmn)) ? spn : plmn;

                    if (!TextUtils.isEmpty(host)) {
                        // Only codes found in mSimType pass through translate(); any other
                        // operator keeps the raw string.
                        if (mSimType.containsKey(sim)) {
                            names[i].operator = translate(host);
                        } else {
                            names[i].operator = host;
                        }
                    } else if (mSimType.containsKey(sim)) {
                        Log.d(TAG, "so:" + i);
                        names[i].operator = mContext.getString(mNameRes[mSimType.get(sim)]);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Get sim info exception: ", e);
                }
    		}
		}

		Log.d(TAG, "update:" + Arrays.toString(names));

		return names;
	}
	
	/**
	 * toString feeds the logs and also the change check in onPostExecute, so it must include both
	 * fields. A null field prints as "null".
	 */
	private static class SimName {
		public String custom;
		public String operator;

		@Override
		public String toString() {
			return custom + "/" + operator;
		}
	}

	private class UpdateSimInfo extends AsyncTask<Integer, Void, Void> {
		private SimName[] names;
		private boolean notify;

		@Override
		protected Void doInBackground(Integer... opts) {
			// Any event code other than EVT_UPDATE_WITHOUT_BROADCAST enables the broadcast.
			notify = opts[0] != EVT_UPDATE_WITHOUT_BROADCAST;
			names = update();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The arrays are compared by their string form, which covers the custom/operator pair
			// of every slot. The new array is stored even when no broadcast is sent.
			if (!Arrays.toString(names).equals(Arrays.toString(mNames)) && notify) {
				Log.d(TAG, "NAME:" + Arrays.toString(names));
				Intent intent = new Intent(ACTION_SIM_INFO_CHANGED);
				mContext.sendBroadcast(intent);
			}
			mNames = names;
		}

	};
	
	/**
	 * @param nameType: {NAME_SIMX|NAME_CUSTOM_SIMX|NAME_OPERATOR_SIMX|NAME_CUSTOM_OPERATOR_SIMX|NAME_OPERATOR|NAME_CUSTOM_OPERATOR}
	 */
	public String[] getNames(int nameType) {
		// The result always has exactly mNumPhones entries.
		String[] names = new String[mNumPhones];

		// NAME_OPERATOR and NAME_CUSTOM_OPERATOR return early and use "" for a slot without names.
		// They skip both the numbered default and the duplicate check below.
		if (nameType == NAME_OPERATOR) {
			for (int i = 0; i < mNumPhones; i++) {
				if (mNames[i].operator != null) {
					names[i] = mNames[i].operator;
				} else {
					names[i] = "";
				}
			}
			return names;
		}
		if (nameType == NAME_CUSTOM_OPERATOR) {
			for (int i = 0; i < mNumPhones; i++) {
				if (mNames[i].custom != null) {
					names[i] = mNames[i].custom;
				} else {
					if (mNames[i].operator != null) {
						names[i] = mNames[i].operator;
					} else {
						names[i] = "";
					}
				}
			}
			return names;
		}
		
		// Every remaining mode starts from the numbered label. NAME_SIMX, and any unrecognised
		// nameType, keep that label unchanged.
		for (int i = 0; i < mNumPhones; i++) {
			names[i] = getSimX(i);
		}
			
		if (nameType == NAME_OPERATOR_SIMX) {
			for (int i = 0; i < mNumPhones; i++) {
				if (mNames[i].operator != null) {
					names[i] = mNames[i].operator;
				}
			}
		} else if (nameType == NAME_CUSTOM_SIMX) {
			for (int i = 0; i < mNumPhones; i++) {
				if (mNames[i].custom != null) {
					names[i] = mNames[i].custom;
				}
			}
		} else if (nameType == NAME_CUSTOM_OPERATOR_SIMX) {
			for (int i = 0; i < mNumPhones; i++) {
				if (mNames[i].custom != null) {
					names[i] = mNames[i].custom;
				} else {
					if (mNames[i].operator != null) {
						names[i] = mNames[i].operator;
					}
				}
			}
		}

        // If slots 0 and 1 end up with equal labels, for example both showing the same operator,
        // every slot reverts to its numbered label so the slots stay distinguishable.
        if (mNumPhones > 1) {
            if (names[0].equals(names[1])) {
                for (int i = 0; i < mNumPhones; i++) {
                    names[i] = getSimX(i);
                }
            }
        }

		Log.d(TAG, "getNames:" + Arrays.toString(names));
		return names;
	}
	
	/**
	 * Indexed by the type constants, in the same order as mTranslateNames and mIcons.
	 */
	private int[] mNameRes = {
		R.string.spn_china_mobile,
		R.string.spn_china_unicom,
		R.string.spn_china_telecom,
	};
	
	/**
	 * Case-insensitive search. The first alias list that contains name decides the returned
	 * string, and an unmatched name comes back unchanged.
	 */
	private String translate(String name) {
		for (int i = 0; i < mTranslateNames.length; i++) {
			String[] tns = mTranslateNames[i];
			for (int j = 0; j < tns.length; j++) {
				if (name.equalsIgnoreCase(tns[j]))
					return mContext.getResources().getString(mNameRes[i]);
			}
		}
		return name;
	}

	public String[] getNames() {
		return getNames(NAME_CUSTOM_OPERATOR_SIMX);
	}
	
	/**
	 * Builds every label and then picks one. A slot at or beyond the phone count still gets its
	 * numbered label.
	 */
	public String getName(int slot, int nameType) {
		String[] names = getNames(nameType);
		if (slot < names.length)
			return names[slot];
		return getSimX(slot);
	}
	
	public String getName(int slot) {
		return getName(slot, NAME_CUSTOM_OPERATOR_SIMX);
	}
	
	/**
	 * Fallback icons, indexed directly by slot.
	 */
	private int[] mDefaultIcons = {
		R.drawable.card_1,
		R.drawable.card_2,
	};
	
	private int[] mIcons = {
		R.drawable.ic_chinamobile,
		R.drawable.ic_chinaunicom,
		R.drawable.ic_chinatelecom,
	};
	
	/**
	 * Reads the operator code live from telephony on each call rather than from mNames, using the
	 * slot's first subscription id.
	 */
	public int getIconRes(int slot) {
		final int[] subIds = SubscriptionManager.getSubId(slot);
		if (subIds == null) {
			return mDefaultIcons[slot];
		}

        String sim;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            sim = new TelephonyManager(mContext, subIds[0]).getSimOperator();
        } else {
            sim = mTelephonyManager.getSimOperator(subIds[0]);
        }

        if (mSimType.containsKey(sim)) {
			return mIcons[mSimType.get(sim)];
		}
		return mDefaultIcons[slot];
	}
	
	/**
	 * Queries the slot's first subscription on each call, as getIconRes does. Null subscription
	 * ids or an unmapped code give SIM_OTHERS.
	 */
	public int getType(int slot) {
		final int[] subIds = SubscriptionManager.getSubId(slot);
		if (subIds == null) {
			return SIM_OTHERS;
		}

		String sim;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            sim = new TelephonyManager(mContext, subIds[0]).getSimOperator();
        } else {
            sim = mTelephonyManager.getSimOperator(subIds[0]);
        }

		if (mSimType.containsKey(sim)) {
			return mSimType.get(sim);
		}
		return SIM_OTHERS;
	}
	
	/**
	 * The format argument is one-based, so slot 0 is formatted with 1.
	 */
	private String getSimX(int slot) {
		return mContext.getString(R.string.sim_name, slot + 1);
	}
	
	/**
	 * Undoes the registration made in registerReceivers.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d(TAG, "finalize");
		mContext.unregisterReceiver(mReceiver);
	}
	
}
