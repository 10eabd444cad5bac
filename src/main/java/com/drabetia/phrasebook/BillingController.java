/*
 * Sells an all-language upgrade product and one product per learning language through a
 * BillingManager, then marks the bought content as unlocked. init checks Google Play services,
 * reads the product ids from resources and starts the billing client. The client's setup callback
 * fetches prices and, when asked, unlocks content. startPurchase, startPurchase2 and startRestore
 * set isRestore and use_pro_id before asking the client to act, and onPurchasesUpdated reads both
 * to pick its branch. Results reach the user as Bundles with an action and a message sent to
 * purchaseresult_timeHandler, while unlocked scenario ids go to SharedClass.updateDB_timeHandler;
 * SharedClass.pro and the per-scenario unlock and pending flags are the state shared with the rest
 * of the app.
 */
package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.drabetia.phrasebook.util.Base64;
import com.drabetia.phrasebook.util.Base64DecoderException;
import com.drabetia.phrasebook.util.BillingManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

/**
 * Every dialog, toast and resource lookup goes through the activity field. init must run before
 * any purchase or restore, because lang, pro_id, lang_list and biller are assigned only there.
 */
public class BillingController {
	/**
	 * Can be replaced by init(boolean, Activity), so a controller built for one screen can be
	 * reattached to another.
	 */
	private Activity activity;

	/**
	 * Only stores the activity; the controller is not usable for billing until init has run.
	 */
	public BillingController(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Stays null until init takes the Play services branch. startPurchase and startPurchase2 reach
	 * it only after support_billing became true, and that happens only inside this client's own
	 * setup callback, so those two methods never see it null.
	 */
	private BillingManager biller;
	
	/**
	 * support_billing becomes true only in onBillingClientSetupFinished, and goes back to false if
	 * that callback throws. ready is false from init until the price query answers or fails, or
	 * until Play services are found unusable; callers poll isReady to know prices are settled.
	 * query_inventory, when true, makes the price response also unlock scenarios for each
	 * requested sku it returns; startRestore clears it.
	 */
	private boolean support_billing, ready, query_inventory;
	/**
	 * Display price of the current-language product, filled from SkuDetails.getPrice; it stays
	 * empty until a matching detail arrives.
	 */
	private String price2 = "";
	/**
	 * Static, so the all-language price and the currency are shared by every controller instance.
	 * They keep their values in a new controller until that controller's own price response resets
	 * price to empty.
	 */
	private static String price = "", currency = "";
	/**
	 * Price of the all-language product in micros, as given by getPriceAmountMicros; getPriceNum
	 * turns it into currency units.
	 */
	private static long price_num;
	/**
	 * Per-language price in micros; it stays 0 until the query reports it, so getPriceNum2 returns
	 * 0.0 before then.
	 */
	private long price_num2 = 0;
	
	/**
	 * lang is the learning language cut before its first underscore or hyphen. It also selects the
	 * per-language product, whose id is the string resource named pro_name_ plus lang.
	 */
	private String package_name, pro_id, public_key, lang;
	/**
	 * Language codes from array_language_product. The all-language product unlocks each scenario
	 * once per entry, and restore maps a purchased sku back to its language by resolving pro_name_
	 * plus each entry.
	 */
	private String[] lang_list;
	
	/**
	 * Sku of the purchase flow started last, set just before initiatePurchaseFlow.
	 * onPurchasesUpdated matches an ITEM_ALREADY_OWNED answer against it, because that branch does
	 * not read the purchase list. It is empty before any purchase starts.
	 */
	private String use_pro_id = "";
	
	/**
	 * Swaps in the given activity before running the usual init, so the Play services check, the
	 * resources and the new billing client all use it.
	 */
	public void init(boolean query_inventory, final Activity activity){
		this.activity = activity;
		
		init(query_inventory);
	}
	
	/**
	 * Either marks the controller ready at once, when Play services cannot be used, or loads the
	 * product ids and builds a BillingManager whose callbacks do all later work.
	 */
	public void init(boolean query_inventory){
        // isGooglePlayServicesAvailable is called once for each status it is compared with. Any
        // status other than these three, including SUCCESS, takes the billing path.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) ==
                ConnectionResult.SERVICE_INVALID ||
                        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) ==
                ConnectionResult.SERVICE_MISSING ||
                        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) ==
                ConnectionResult.SERVICE_DISABLED){
            // No billing client is built on this path, so support_billing stays false. An online
            // purchase or restore then shows the not-supported dialog.
            ready = true;
        }else {


            // The stored setting may carry a region. Only the part before the first underscore, or
            // failing that before the first hyphen, is kept: pt_BR becomes pt and zh-TW becomes
            // zh.
            lang = SharedClass.getLearnLanguageSetting(activity);

            if (lang.contains("_")) {
                lang = lang.substring(0, lang.indexOf("_"));
            } else if (lang.contains("-")) {
                lang = lang.substring(0, lang.indexOf("-"));
            }

            // Held false until the price query started in the setup callback reports back.
            ready = false;

            // Restore compares a purchased sku against the languages in this array's order.
            lang_list = activity.getResources().getStringArray(R.array.array_language_product);

            this.query_inventory = query_inventory;

            package_name = activity.getPackageName();

            // pro_id names the all-language product; per-language ids are resolved from resources
            // named pro_name_ plus a language code.
            pro_id = activity.getResources().getString(R.string.pro_name);

            public_key = activity.getResources().getString(R.string.public_key);

            // The public key resource is stored Base64-encoded.
            try {
                public_key = new String(Base64.decode(public_key));
            } catch (Base64DecoderException e) {

            }

            // The listener's callbacks run later, after the client connects or the store answers.
            // They read the fields set above, the isRestore flag and use_pro_id, which are set by
            // the purchase and restore starters.
            biller = new BillingManager(activity,
                    new BillingManager.BillingUpdatesListener() {

                        // Runs once the billing client is connected; this is the only place
                        // support_billing becomes true.
                        @Override
                        public void onBillingClientSetupFinished() {
                            try {
                                // Set first, so the outer catch can reset it if anything other
                                // than an IllegalStateException is thrown while building or
                                // starting the query.
                                support_billing = true;

                                SharedClass.appendLog("init query Setup successful. Querying inventory.");

                                try {

                                    // One query asks for both products: the all-language one and
                                    // the one for the current learning language.
                                    ArrayList<String> skuList = new ArrayList<>();
                                    skuList.add(pro_id);
                                    skuList.add(activity.getString(SharedClass.getResource(activity, "pro_name_"+
                                            lang, "string")));

                                    // INAPP asks for one-time products rather than subscriptions.
                                    // The answer arrives asynchronously, and ready stays false
                                    // until it does.
                                    biller.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList,
                                            new SkuDetailsResponseListener() {
                                                // Called with the query result. It applies prices
                                                // and, when query_inventory is set, unlocks; it then
                                                // releases ready on every path.
                                                @Override
                                                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {

                                                    // Cleared before the response code is checked, so a
                                                    // failed query never leaves an earlier price in the
                                                    // static field.
                                                    price = "";
                                                    SharedClass.appendLog("Query inventory finished.");
                                                    try {
                                                        // A non-OK code ends handling with the prices left
                                                        // empty; ready is still set true after the try so
                                                        // callers stop waiting.
                                                        if (responseCode != BillingClient.BillingResponse.OK){
                                                            ready = true;
                                                            SharedClass.appendLog("Failed to query inventory: " + responseCode);
                                                        }else{
                                                            price = "";
                                                            // Only the two requested skus are acted on; any
                                                            // other sku in the list is ignored.
                                                            for ( SkuDetails details : skuDetailsList) {
                                                                if (details.getSku().equals(pro_id) ||
                                                                        details.getSku().equals(activity.getString(SharedClass.getResource(activity, "pro_name_"+
                                                                                lang, "string")))) {

                                                                    // Runs only when init was asked to query inventory
                                                                    // and pro is not yet set. Because SharedClass.pro is
                                                                    // set at the end, only the first of the two skus in
                                                                    // the list unlocks anything. For example, if pro_id
                                                                    // comes first, every language is unlocked and the
                                                                    // per-language pass is skipped.
                                                                    if (BillingController.this.query_inventory && !SharedClass.pro) {
                                                                        // The all-language sku unlocks every scenario for
                                                                        // each entry in lang_list and posts one paid message
                                                                        // per scenario, carrying only the scenario id.
                                                                        if (details.getSku().equals(pro_id)){
                                                                            if(SharedClass.phrasebean!=null){

                                                                                CategoryBean[] categories = SharedClass.phrasebean.getCategoryBeanArray();

                                                                                for(int i=0; i<categories.length; i++){
                                                                                    ScenarioBean[] scenarios = categories[i].getScenarioBeanArray();
                                                                                    for (int j = 0; j < scenarios.length; j++) {
                                                                                        ScenarioBean scenariobean = scenarios[j];

                                                                                        // A fresh Bundle and Message are made per scenario,
                                                                                        // because an Android Message can be sent only once.
                                                                                        Bundle b = new Bundle();
                                                                                        Message msg = new Message();
                                                                                        // setUnlock is called once per language code: with
                                                                                        // three entries in lang_list, each scenario gets
                                                                                        // three calls.
                                                                                        for(int m=0; m<lang_list.length; m++){
                                                                                            scenariobean.setUnlock(true, lang_list[m]);
                                                                                        }
                                                                                        b.putString("action", "paid");
                                                                                        b.putString("id", scenariobean.getSid());
                                                                                        msg.setData(b);

                                                                                        // Without the database handler, the unlock stays in
                                                                                        // memory only.
                                                                                        if (SharedClass.updateDB_timeHandler!=null){
                                                                                            SharedClass.updateDB_timeHandler.sendMessage(msg);
                                                                                        }
                                                                                    }
                                                                                }

                                                                            }
                                                                        }else{
                                                                            // The per-language sku unlocks every scenario for
                                                                            // the current lang, not only upgrade ones; its
                                                                            // messages add a lang key.
                                                                            if(SharedClass.phrasebean!=null){

                                                                                CategoryBean[] categories = SharedClass.phrasebean.getCategoryBeanArray();

                                                                                for(int i=0; i<categories.length; i++){
                                                                                    ScenarioBean[] scenarios = categories[i].getScenarioBeanArray();
                                                                                    for (int j = 0; j < scenarios.length; j++) {
                                                                                        ScenarioBean scenariobean = scenarios[j];

                                                                                        Bundle b = new Bundle();
                                                                                        Message msg = new Message();
                                                                                        // pending is cleared directly because this path
                                                                                        // sends nothing to purchaseresult_timeHandler, the
                                                                                        // handler that clears it after a purchase.
                                                                                        scenariobean.setUnlock(true, lang);
                                                                                        scenariobean.setPending(false);
                                                                                        b.putString("action", "paid");
                                                                                        b.putString("id", scenariobean.getSid());
                                                                                        b.putString("lang", lang);
                                                                                        msg.setData(b);

                                                                                        if (SharedClass.updateDB_timeHandler!=null){
                                                                                            SharedClass.updateDB_timeHandler.sendMessage(msg);
                                                                                        }
                                                                                    }
                                                                                }

                                                                            }
                                                                        }
                                                                        SharedClass.pro = true;
                                                                    }
                                                                    // Prices are stored whether or not an unlock ran, so
                                                                    // both skus still fill their own fields.
                                                                    if (details.getSku().equals(pro_id)) {
                                                                        price = details.getPrice();
                                                                        // Stored in micros: 1990000 here is read back by
                                                                        // getPriceNum as 1.99.
                                                                        price_num = details.getPriceAmountMicros();
                                                                        currency = details.getPriceCurrencyCode();
                                                                    }else if (details.getSku().equals(activity.getString(SharedClass.getResource(activity, "pro_name_"+
                                                                            lang, "string")))) {
                                                                        price2 = details.getPrice();
                                                                        price_num2 = details.getPriceAmountMicros();
                                                                        // Both branches write currency, so it ends up
                                                                        // holding the code of whichever sku came last in the
                                                                        // list.
                                                                        currency = details.getPriceCurrencyCode();
                                                                    }
                                                                }
                                                            }
                                                        }

                                                    }catch(Exception e){
                                                        // An exception part way through the loop is logged,
                                                        // and the prices read so far are kept.
                                                        SharedClass.appendLog(e);
                                                    }
                                                    // Reached on every response path, so ready is true
                                                    // even after a failed query or a caught exception.
                                                    ready = true;
                                                }
                                            });
                                }catch(IllegalStateException e){
                                    // An IllegalStateException from starting the query releases
                                    // ready, since no price response will come, and leaves billing
                                    // marked as supported.
                                    ready = true;
                                }
                            } catch (Exception e) {
                                // Any other failure in setup turns purchase and restore off, so
                                // they fall back to the not-supported dialog.
                                support_billing = false;
                                ready = true;
                            }
                        }

                // Consume results are not used; no code here asks the client to consume a
                // purchase.
                @Override
                        public void onConsumeFinished(String token, int result) {
                        }

                        // Handles both restore answers and purchase answers, and isRestore decides
                        // which. Outcomes are reported through purchaseresult_timeHandler, and
                        // each unlocked scenario is also posted to
                        // SharedClass.updateDB_timeHandler.
                        @Override
                        public void onPurchasesUpdated(List<Purchase> inv,
                                int result) {

                            if (isRestore) {
					
                                // ITEM_ALREADY_OWNED counts as a restore success too; any other
                                // code goes to the failure report with the raw code in its text.
                                if (result == BillingClient.BillingResponse.OK || result ==
                                        BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {

                                    SharedClass.appendLog("Query inventory finished.");

                                    try {
                                        SharedClass.appendLog("Query inventory was successful.");
                                        // Becomes true once any purchase is matched. With an empty
                                        // purchase list it stays false and the restore-failed
                                        // message is sent.
                                        boolean restored = false;
                                        if (result == BillingClient.BillingResponse.OK) {
                                            for (Purchase purchi :  inv) {
                                                // The all-language product decides the result alone:
                                                // it unlocks upgrade scenarios in every language,
                                                // then breaks, so later purchases are not examined.
                                                if (purchi.getSku().equals(pro_id)) {
                                                    SharedClass.sendTrackerEvent(activity, "Restore Purchase action",
                                                            "Transaction Status", "Restore Purchase successfully");

                                                    SharedClass.appendLog("Query inventory got.");

                                                    // With no phrasebean loaded, nothing is unlocked in
                                                    // memory, but pro and the success message still
                                                    // follow.
                                                    if(SharedClass.phrasebean!=null){

                                                        CategoryBean[] categories = SharedClass.phrasebean.getCategoryBeanArray();

                                                        for(int b=0; b<categories.length; b++){
                                                            ScenarioBean[] scenarios = categories[b].getScenarioBeanArray();
                                                            for (int c = 0; c < scenarios.length; c++) {
                                                                ScenarioBean scenariobean = scenarios[c];

                                                                // Only scenarios of type upgrade are unlocked here,
                                                                // unlike the ITEM_ALREADY_OWNED restore path, which
                                                                // unlocks all of them for lang.
                                                                if(scenariobean.getType().equals("upgrade")) {

                                                                    Bundle b2 = new Bundle();
                                                                    Message msg = new Message();
                                                                    for (int m = 0; m < lang_list.length; m++) {
                                                                        scenariobean.setUnlock(true, lang_list[m]);
                                                                    }
                                                                    b2.putString("action", "paid");
                                                                    b2.putString("id", scenariobean.getSid());
                                                                    msg.setData(b2);

                                                                    if (SharedClass.updateDB_timeHandler!=null){
                                                                        SharedClass.updateDB_timeHandler.sendMessage(msg);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // pro is set for the all-language product whatever
                                                    // the current learning language is.
                                                    SharedClass.pro = true;

                                                    // Success reaches the user through the result
                                                    // handler, whose paid branch also reports the list
                                                    // of unlocked scenarios.
                                                    Message msg2 = new Message();
                                                    Bundle b = new Bundle();
                                                    b.putString("action", "paid");
                                                    b.putString("message", activity.getResources().getString(R.string.purchase_result_success));
                                                    msg2.setData(b);
                                                    if (purchaseresult_timeHandler!=null){
                                                        purchaseresult_timeHandler.sendMessage(msg2);
                                                    }
                                                    restored = true;
                                                    break;
                                                }else{

                                                    SharedClass.appendLog("Query inventory got.");

                                                    boolean exist = false;

                                                    // Maps the sku back to a language by resolving
                                                    // pro_name_ plus each lang_list entry. A sku
                                                    // matching the fr entry unlocks fr scenarios even
                                                    // while lang is es, and leaves pro unchanged.
                                                    for (int i = 0; i < lang_list.length; i++) {
                                                        if (purchi.getSku().equals(activity.getString(SharedClass.getResource(activity, "pro_name_"+
                                                                lang_list[i], "string")))) {
                                                            // The loop does not stop at the first match, so
                                                            // every lang_list entry is compared against this
                                                            // sku.
                                                            exist = true;
                                                            SharedClass.sendTrackerEvent(activity, "Restore Purchase action",
                                                                    "Transaction Status", "Restore Purchase successfully");

                                                            if(SharedClass.phrasebean!=null){

                                                                CategoryBean[] categories = SharedClass.phrasebean.getCategoryBeanArray();

                                                                for(int b=0; b<categories.length; b++){
                                                                    ScenarioBean[] scenarios = categories[b].getScenarioBeanArray();
                                                                    for (int c = 0; c < scenarios.length; c++) {
                                                                        ScenarioBean scenariobean = scenarios[c];

                                                                        // Only scenarios still locked for that language are
                                                                        // touched, so a repeated restore posts no duplicate
                                                                        // updates.
                                                                        if(!scenariobean.getUnlock(lang_list[i])) {
                                                                            Bundle b2 = new Bundle();
                                                                            Message msg = new Message();
                                                                            scenariobean.setUnlock(true, lang_list[i]);

                                                                            b2.putString("action", "paid");
                                                                            b2.putString("id", scenariobean.getSid());
                                                                            b2.putString("lang", lang_list[i]);
                                                                            msg.setData(b2);

                                                                            if (SharedClass.updateDB_timeHandler!=null){
                                                                                SharedClass.updateDB_timeHandler.sendMessage(msg);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            // pro tracks the current learning language only;
                                                            // restoring another language's product unlocks its
                                                            // content without setting pro.
                                                            if(lang.equals(lang_list[i]))
                                                                SharedClass.pro = true;
                                                        }
                                                    }
                                                    // A sku that matches no language reports a restore
                                                    // failure for this purchase, and the scan moves on
                                                    // to the next one.
                                                    if (!exist) {
                                                        String msg = "";

                                                        msg += activity.getResources().getString(R.string.purchase_result_fail_restore);

                                                        Message msg2 = new Message();

                                                        Bundle b = new Bundle();

                                                        b.putString("action", "error");
                                                        b.putString("message", msg + "");

                                                        msg2.setData(b);

                                                        if (purchaseresult_timeHandler!=null){
                                                            purchaseresult_timeHandler.sendMessage(msg2);
                                                        }
                                                        continue;
                                                    }

                                                    // A matched language purchase reports success but
                                                    // does not break, so later purchases in the list are
                                                    // still examined.
                                                    String msg = "";

                                                    if (BillingController.this.activity!=null){
                                                        msg += BillingController.this.activity.getResources().getString(R.string.purchase_result_success);
                                                    }
                                                    Message msg2 = new Message();

                                                    Bundle b = new Bundle();

                                                    b.putString("action", "paid");
                                                    b.putString("message", msg + "");

                                                    msg2.setData(b);

                                                    if (purchaseresult_timeHandler!=null){
                                                        purchaseresult_timeHandler.sendMessage(msg2);
                                                    }
                                                    restored = true;
                                                }
                                            }
                                            // Returns only when something was restored; otherwise
                                            // control falls through to the failure message after
                                            // this chain.
                                            if (restored) return;
                                        } else if (result == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                                            // This branch does not read inv. It unlocks every
                                            // scenario for the current lang and clears pending, as
                                            // the per-language product does.
                                            SharedClass.sendTrackerEvent(activity, "Restore Purchase action",
                                                    "Transaction Status", "Restore Purchase successfully");

                                            // Without phrasebean, only pro and the success dialog
                                            // take effect.
                                            if(SharedClass.phrasebean!=null){

                                                CategoryBean[] categories = SharedClass.phrasebean.getCategoryBeanArray();

                                                for(int b=0; b<categories.length; b++){
                                                    ScenarioBean[] scenarios = categories[b].getScenarioBeanArray();
                                                    for (int c = 0; c < scenarios.length; c++) {
                                                        ScenarioBean scenariobean = scenarios[c];

                                                        Bundle b2 = new Bundle();
                                                        Message msg = new Message();
                                                        scenariobean.setUnlock(true, lang);
                                                        scenariobean.setPending(false);
                                                        b2.putString("action", "paid");
                                                        b2.putString("id", scenariobean.getSid());
                                                        b2.putString("lang", lang);
                                                        msg.setData(b2);

                                                        if (SharedClass.updateDB_timeHandler!=null){
                                                            SharedClass.updateDB_timeHandler.sendMessage(msg);
                                                        }
                                                    }
                                                }
                                            }

                                            SharedClass.pro = true;

                                            String msg = "";

                                            if (BillingController.this.activity!=null){
                                                msg += BillingController.this.activity.getResources().getString(R.string.purchase_result_success);
                                            }
                                            Message msg2 = new Message();

                                            Bundle b = new Bundle();

                                            b.putString("action", "paid");
                                            b.putString("message", msg + "");

                                            msg2.setData(b);

                                            if (purchaseresult_timeHandler!=null){
                                                purchaseresult_timeHandler.sendMessage(msg2);
                                            }
                                            return;
                                        }

                                        // Reached only from the OK case when nothing matched,
                                        // because the ITEM_ALREADY_OWNED case always returns.
                                        String msg = "";

                                        msg += activity.getResources().getString(R.string.purchase_result_fail_restore);

                                        Message msg2 = new Message();

                                        Bundle b = new Bundle();

                                        b.putString("action", "error");
                                        b.putString("message", msg + "");

                                        msg2.setData(b);

                                        if (purchaseresult_timeHandler!=null){
                                            purchaseresult_timeHandler.sendMessage(msg2);
                                        }
                                    }catch(Exception e){
                                    }

                                }else{
                                    // The code is appended as a number to both the tracker label
                                    // and the dialog text: a result of 2 shows as Restore Purchase
                                    // Failed: 2.
                                    SharedClass.sendTrackerEvent(activity, "Restore Purchase action",
                                            "Restore Purchase Failed", "Restore Purchase Failed: " + result);

                                    try{
                                        Message msg2 = new Message();

                                        Bundle b = new Bundle();

                                        b.putString("message", "Restore Purchase Failed: " + result);
                                        b.putString("action", "error");

                                        msg2.setData(b);

                                        if (purchaseresult_timeHandler!=null){
                                            purchaseresult_timeHandler.sendMessage(msg2);
                                        }

                                    }catch(Exception e2){

                                    }
                                }
                            }else if(!isRestore2){


                                // Purchase path: the first purchase whose sku matches either
                                // product decides the outcome, and the method returns.
                                try {

                                    // Only OK leads to scanning inv; ITEM_ALREADY_OWNED and every
                                    // other code are handled without reading it.
                                    if (result == BillingClient.BillingResponse.OK) {

                                        for (Purchase purchi :  inv) {
                                            SharedClass.appendLog("sku "+purchi.getSku());
                                            if (purchi.getSku().equals(pro_id)) {
							
                                                String msg = "";

                                                Bundle b = new Bundle();

                                                // The unlock runs only when the purchase time is not
                                                // later than the device clock.
                                                if(purchi.getPurchaseTime() <= System.currentTimeMillis()) {
                                                    SharedClass.sendTrackerEvent(activity, "Purchase action",
                                                            "Transaction Status", "Complete Purchase successfully");

                                                    // iap_type only selects which tracker category
                                                    // records the sale; the unlock is the same either
                                                    // way.
                                                    if(SharedClass.iap_type == 1){
                                                        SharedClass.sendTrackerEvent(activity, "New model",
                                                                "Purchase action", "Purchased");
                                                    }else{
                                                        SharedClass.sendTrackerEvent(activity, "Current model",
                                                                "Purchase action", "Purchased");
                                                    }

                                                    // Same unlock as a restored all-language product:
                                                    // upgrade scenarios in every language, one paid
                                                    // message each without a lang key.
                                                    if(SharedClass.phrasebean!=null){
                                                        CategoryBean[] categories = SharedClass.phrasebean.getCategoryBeanArray();

                                                        for(int i=0; i<categories.length; i++){
                                                            ScenarioBean[] scenarios = categories[i].getScenarioBeanArray();
                                                            for (int j = 0; j < scenarios.length; j++) {
                                                                ScenarioBean scenariobean = scenarios[j];

                                                                if(scenariobean.getType().equals("upgrade")) {
                                                                    Bundle b2 = new Bundle();
                                                                    Message msg2 = new Message();
                                                                    for(int m=0; m<lang_list.length; m++){
                                                                        scenariobean.setUnlock(true, lang_list[m]);
                                                                    }
                                                                    b2.putString("action", "paid");
                                                                    b2.putString("id", scenariobean.getSid());
                                                                    msg2.setData(b2);

                                                                    if (SharedClass.updateDB_timeHandler!=null){
                                                                        SharedClass.updateDB_timeHandler.sendMessage(msg2);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    SharedClass.pro = true;

                                                    // Falls back to fixed English text when no activity
                                                    // is attached.
                                                    if (BillingController.this.activity!=null){
                                                        msg += BillingController.this.activity.getResources().getString(R.string.purchase_result_success);
                                                    }else{
                                                        msg += "Purchase is successful! Thank you!";
                                                    }

                                                    // action is added only inside the time check; the
                                                    // message key is added below in both cases.
                                                    b.putString("action", "paid");
                                                }


                                                Message msg2 = new Message();

                                                b.putString("message", msg + "");

                                                msg2.setData(b);

                                                if (purchaseresult_timeHandler!=null){
                                                    purchaseresult_timeHandler.sendMessage(msg2);
                                                }
                                                // Returns after the first all-language purchase, so
                                                // later purchases in the list are not examined.
                                                return;
                                            }else{
                                                // Only the current learning language's product is
                                                // recognised here; a list holding only other
                                                // languages' products falls through to the cancel
                                                // report.
                                                if (purchi.getSku().equals(activity.getString(SharedClass.getResource(activity, "pro_name_"+
                                                        lang, "string")))) {

                                                    String msg = "";

                                                    Bundle b = new Bundle();

                                                    if(purchi.getPurchaseTime() <= System.currentTimeMillis()) {
                                                        SharedClass.sendTrackerEvent(activity, "Purchase action",
                                                                "Transaction Status", "Complete Purchase successfully");

                                                        if(SharedClass.iap_type == 1){
                                                            SharedClass.sendTrackerEvent(activity, "New model",
                                                                    "Purchase action", "Purchased");
                                                        }else{
                                                            SharedClass.sendTrackerEvent(activity, "Current model",
                                                                    "Purchase action", "Purchased");
                                                        }

                                                        if(SharedClass.phrasebean!=null){
                                                            CategoryBean[] categories = SharedClass.phrasebean.getCategoryBeanArray();

                                                            for(int i=0; i<categories.length; i++){
                                                                ScenarioBean[] scenarios = categories[i].getScenarioBeanArray();
                                                                for (int j = 0; j < scenarios.length; j++) {
                                                                    ScenarioBean scenariobean = scenarios[j];

                                                                    // Unlike the restore path, only upgrade scenarios
                                                                    // are unlocked here, and only for the current lang.
                                                                    if(scenariobean.getType().equals("upgrade")) {
                                                                        Bundle b2 = new Bundle();
                                                                        Message msg2 = new Message();
                                                                        scenariobean.setUnlock(true, lang);
                                                                        b2.putString("action", "paid");
                                                                        b2.putString("id", scenariobean.getSid());
                                                                        b2.putString("lang", lang);
                                                                        msg2.setData(b2);

                                                                        if (SharedClass.updateDB_timeHandler!=null){
                                                                            SharedClass.updateDB_timeHandler.sendMessage(msg2);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // pro is set because this is the current language's
                                                        // product, the only per-language sku this branch
                                                        // accepts.
                                                        SharedClass.pro = true;

                                                        if (BillingController.this.activity!=null){
                                                            msg += BillingController.this.activity.getResources().getString(R.string.purchase_result_success);
                                                        }else{
                                                            msg += "Purchase is successful! Thank you!";
                                                        }
                                                        b.putString("action", "paid");
                                                    }


                                                    Message msg2 = new Message();

                                                    b.putString("message", msg + "");

                                                    msg2.setData(b);

                                                    if (purchaseresult_timeHandler!=null){
                                                        purchaseresult_timeHandler.sendMessage(msg2);
                                                    }
                                                    return;
                                                }
                                            }
                                        }
                                        // An OK result whose list holds neither product, or is
                                        // empty, is reported as a cancelled purchase.
                                        SharedClass.sendTrackerEvent(activity, "Purchase action",
                                                "Payment Failed", "Payment Failed: " + result);
                                        String msg2 = "";
                                        Message msg3 = new Message();
                                        Bundle b2 = new Bundle();

                                        if (BillingController.this.activity != null) {
                                            msg2 += BillingController.this.activity.getResources().getString(R.string.purchase_result_cancel);
                                        } else {
                                            msg2 += "Purchase cancelled!";
                                        }

                                        // cancel is neither paid nor error, so the handler shows
                                        // the generic title with a single OK button.
                                        b2.putString("action", "cancel");

                                        b2.putString("message", msg2 + "");

                                        msg3.setData(b2);

                                        if (purchaseresult_timeHandler != null) {
                                            purchaseresult_timeHandler.sendMessage(msg3);
                                        }
                                    } else if (result == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                                        // For ITEM_ALREADY_OWNED the purchase list is not used;
                                        // use_pro_id, the sku this controller last asked for,
                                        // chooses what to unlock.
                                        SharedClass.sendTrackerEvent(activity, "Purchase action",
                                                "Transaction Status", "Restore Purchase successfully");
                                        String msg = "";

                                        Bundle b = new Bundle();

                                        // use_pro_id is set to pro_id by startPurchase, so this
                                        // branch repeats the all-language unlock.
                                        if(use_pro_id.equals(pro_id)){
                                            if(SharedClass.phrasebean!=null){
                                                CategoryBean[] categories = SharedClass.phrasebean.getCategoryBeanArray();

                                                for(int i=0; i<categories.length; i++){
                                                    ScenarioBean[] scenarios = categories[i].getScenarioBeanArray();
                                                    for (int j = 0; j < scenarios.length; j++) {
                                                        ScenarioBean scenariobean = scenarios[j];

                                                        // Mirrors a fresh all-language purchase: upgrade
                                                        // scenarios in every language.
                                                        if(scenariobean.getType().equals("upgrade")) {
                                                            Bundle b2 = new Bundle();
                                                            Message msg2 = new Message();
                                                            for(int m=0; m<lang_list.length; m++){
                                                                scenariobean.setUnlock(true, lang_list[m]);
                                                            }
                                                            b2.putString("action", "paid");
                                                            b2.putString("id", scenariobean.getSid());
                                                            msg2.setData(b2);

                                                            if (SharedClass.updateDB_timeHandler!=null){
                                                                SharedClass.updateDB_timeHandler.sendMessage(msg2);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // use_pro_id is set to this resolved sku by
                                        // startPurchase2; every scenario is unlocked for lang and
                                        // its pending flag cleared.
                                        if(use_pro_id.equals(activity.getString(SharedClass.getResource(activity, "pro_name_"+
                                                lang, "string")))){
                                            if(SharedClass.phrasebean!=null){
                                                CategoryBean[] categories = SharedClass.phrasebean.getCategoryBeanArray();

                                                for(int i=0; i<categories.length; i++){
                                                    ScenarioBean[] scenarios = categories[i].getScenarioBeanArray();
                                                    for (int j = 0; j < scenarios.length; j++) {
                                                        ScenarioBean scenariobean = scenarios[j];

                                                        Bundle b2 = new Bundle();
                                                        Message msg2 = new Message();
                                                        scenariobean.setUnlock(true, lang);
                                                        scenariobean.setPending(false);
                                                        b2.putString("action", "paid");
                                                        b2.putString("id", scenariobean.getSid());
                                                        b2.putString("lang", lang);
                                                        msg2.setData(b2);

                                                        if (SharedClass.updateDB_timeHandler!=null){
                                                            SharedClass.updateDB_timeHandler.sendMessage(msg2);
                                                        }

                                                    }
                                                }
                                            }
                                        }


                                        SharedClass.pro = true;

                                        if (BillingController.this.activity!=null){
                                            msg += BillingController.this.activity.getResources().getString(R.string.purchase_result_success);
                                        }


                                        b.putString("action", "paid");


                                        Message msg2 = new Message();

                                        b.putString("message", msg + "");

                                        msg2.setData(b);

                                        if (purchaseresult_timeHandler!=null){
                                            purchaseresult_timeHandler.sendMessage(msg2);
                                        }
                                    }else{

                                        // Any other code, including a user cancel, is reported as
                                        // an error with the purchase_cancel text and without the
                                        // numeric code.
                                        SharedClass.sendTrackerEvent(activity, "Purchase action",
                                                "Payment Failed", "Payment Failed: " + result);
                                        try{
                                            Message msg2 = new Message();

                                            Bundle b = new Bundle();

                                            if(BillingController.this.activity!=null)
                                                b.putString("message", BillingController.this.activity.getResources().getString(R.string.purchase_cancel));
                                            else
                                                b.putString("message", "Payment Failed");

                                            b.putString("action", "error");

                                            msg2.setData(b);

                                            if (purchaseresult_timeHandler!=null){
                                                purchaseresult_timeHandler.sendMessage(msg2);
                                            }
                                        }catch(Exception e){

                                        }
                                        return;
                                    }
                                }catch(Exception e){
                                }
                            }
                        }
            });
        }
	}
	
	/**
	 * Buys the all-language product. It clears the restore flags so the callback takes the
	 * purchase branch, then requires a connected network and billing support.
	 */
	public void startPurchase(){

        boolean connected = checkConnection();

        // Set before the connection check, so even an offline attempt takes the controller out of
        // restore mode.
        isRestore = false;
	    isRestore2 = false;

        if(!connected){
            // Offline: only a toast is shown; nothing is marked pending and the billing client is
            // not called.
            Toast.makeText(activity, R.string.error_internet, Toast.LENGTH_SHORT).show();
            return;
        }

		// phrasebean is required too, because the pending flags live on its scenarios; without it
		// the not-supported dialog is shown.
		if (getSupportBilling() && SharedClass.phrasebean!=null) {

            CategoryBean[] categories = SharedClass.phrasebean.getCategoryBeanArray();

            for(int i=0; i<categories.length; i++){
                ScenarioBean[] scenarios = categories[i].getScenarioBeanArray();
                for (int j = 0; j < scenarios.length; j++) {
                    // Marks each scenario still locked for lang as pending while the store flow
                    // runs. purchaseresult_timeHandler clears these marks when a result arrives,
                    // and the catch below clears them if the flow cannot start.
                    if(!scenarios[j].getUnlock(lang))
                        scenarios[j].setPending(true);
                }
            }

            SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment",
                    "Tap Check Price");

			try{
			    SharedClass.appendLog("straart purchase ");

                // Recorded before launching, so an ITEM_ALREADY_OWNED answer can tell which
                // product was requested.
                use_pro_id = pro_id;
                biller.initiatePurchaseFlow(pro_id, BillingClient.SkuType.INAPP);

            }catch(Exception e){

                // The flow did not start, so no result will come to clear the marks; the same
                // scenarios that were marked are reset here.
                for(int i=0; i<categories.length; i++){
                    ScenarioBean[] scenarios = categories[i].getScenarioBeanArray();
                    for (int j = 0; j < scenarios.length; j++) {
                        if(!scenarios[j].getUnlock(lang))
                            scenarios[j].setPending(false);
                    }
                }
			}
		} else {
		    SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment",
                    "Not Support Billing");
			
			try{
				// Shown when billing setup never succeeded or content is not loaded; its single
				// button only closes it.
				final AlertDialog.Builder dialog = new AlertDialog.Builder(
						activity);

				dialog.setTitle(R.string.purchase_result);
				dialog.setMessage(R.string.purchase_error_support);
				dialog.setPositiveButton(activity.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				dialog.create().show();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Same flow as startPurchase, but for the current learning language's product, whose id is the
	 * string resource pro_name_ plus lang.
	 */
	public void startPurchase2(){

        isRestore = false;
	    isRestore2 = false;

        if(!checkConnection()){
            Toast.makeText(activity, R.string.error_internet, Toast.LENGTH_SHORT).show();
            return;
        }

		// Differs from startPurchase only in the sku; the connection is checked before the flags
		// matter.
		if (getSupportBilling() && SharedClass.phrasebean!=null) {
			SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment",
                    "Tap Check Price");

            CategoryBean[] categories = SharedClass.phrasebean.getCategoryBeanArray();

            for(int i=0; i<categories.length; i++){
                ScenarioBean[] scenarios = categories[i].getScenarioBeanArray();
                for (int j = 0; j < scenarios.length; j++) {
                    if(!scenarios[j].getUnlock(lang))
                        scenarios[j].setPending(true);
                }
            }

			try{
					SharedClass.appendLog("straart purchase ");

                    // The same resource is resolved twice, once here and once for the flow. Both
                    // must give the same sku for the ITEM_ALREADY_OWNED branch to match.
                    use_pro_id = activity.getString(SharedClass.getResource(activity, "pro_name_"+
                            lang, "string"));
					biller.initiatePurchaseFlow(activity.getString(SharedClass.getResource(activity, "pro_name_"+
                            lang, "string")), BillingClient.SkuType.INAPP);

            } catch(IllegalStateException e){
                // An IllegalStateException resets the pending marks, as in startPurchase.
                for(int i=0; i<categories.length; i++){
                    ScenarioBean[] scenarios = categories[i].getScenarioBeanArray();
                    for (int j = 0; j < scenarios.length; j++) {
                        if(!scenarios[j].getUnlock(lang))
                            scenarios[j].setPending(false);
                    }
                }
			}catch(Exception e){
				
			}
		} else {
		    SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment",
                    "Not Support Billing");
			
			try{
				final AlertDialog.Builder dialog = new AlertDialog.Builder(
						activity);

				dialog.setTitle(R.string.purchase_result);
				dialog.setMessage(R.string.purchase_error_support);
				dialog.setPositiveButton(activity.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				dialog.create().show();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Created by a field initializer, so it is bound to the Looper of the thread that constructs
	 * the controller. Result dialogs are shown on that thread even when a billing callback arrives
	 * on another.
	 */
	private Handler purchaseresult_timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();

            // Clears the pending marks set by the purchase starters on every scenario still locked
            // for lang, whatever the outcome.
            if(SharedClass.phrasebean!=null) {
                CategoryBean[] categories = SharedClass.phrasebean.getCategoryBeanArray();

                for (int i = 0; i < categories.length; i++) {
                    ScenarioBean[] scenarios = categories[i].getScenarioBeanArray();
                    for (int j = 0; j < scenarios.length; j++) {
                        if (!scenarios[j].getUnlock(lang))
                            scenarios[j].setPending(false);
                    }
                }
            }

			try{
				final AlertDialog.Builder dialog = new AlertDialog.Builder(
						activity);

				String text = b.getString("message");

				String title = activity.getResources().getString(R.string.purchase_result);

				// The Bundle is expected to carry an action. paid selects the rate_result title
				// and the follow-up below; every other action gets only an OK button.
				if(b.getString("action").equals("paid"))
					title = activity.getResources().getString(R.string.rate_result);

				dialog.setTitle(title);
				dialog.setMessage(text);

				if (!b.getString("action").equals("paid")) {
					dialog.setNeutralButton(activity.getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
						
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				} else {
					
					// Joins the ids of all scenarios unlocked for lang with a pipe: unlocked ids a
					// and c give a|c, and none gives an empty string.
					String learning = "";
					CategoryBean[] categories =SharedClass.phrasebean.getCategoryBeanArray();

					for (int i = 0; i < categories.length; i++) {
						ScenarioBean[] scenarios = categories[i].getScenarioBeanArray();
						for (int j = 0; j < scenarios.length; j++) {
							if(scenarios[j].getUnlock(lang)) {
								if (learning.length() > 0)
									learning += "|";

								learning += scenarios[j].getSid();
							}
						}
					}
					
					// Report the unlocked scenarios only when the learning language is a known one.
					String[] languages = BillingController.this.activity.getResources().getStringArray(R.array.array_language_old);
					for(int x=0; x<languages.length; x++){
						if(languages[x].equals(SharedClass.learn_lang)){
							// Runs MessageRunnable on its own thread with the list action and the
							// joined ids. The reply handler adds nothing to the default, and break
							// limits this to one send.
							Thread t = new Thread(
									new MessageRunnable(BillingController.this.activity, "list", learning, new Handler(){

										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
										}
										
									}));
							t.start();
							break;
						}
					}
					
					
					// After a purchase, OK either opens the rating dialog when the user has not
					// rated yet, or, on a small screen, leaves the current screen through
					// onBackPressed.
					dialog.setNeutralButton(activity.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

                            // On a large screen nothing further happens once the user has rated.
                            if(!SharedClass.rated)
                                SharedClass.openLikeDialog(activity, 1);
                            else{
                                if(!SharedClass.isLargeScreen(activity))
                                    activity.onBackPressed();
                            }
                        }
					});
				}

				dialog.create().show();
			}catch(Exception e){

			}
			
		}
	};
	
	/**
	 * Asks the billing client for owned purchases; the answer arrives in onPurchasesUpdated, which
	 * sees isRestore and takes the restore branch. Clearing query_inventory stops a later price
	 * response from unlocking content.
	 */
	public void startRestore(){
	    query_inventory = false;
	    isRestore = true;
	    isRestore2 = false;
        if(checkConnection()){
            if(getSupportBilling()){
                SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment",
                        "Tap Restore Purchase");

                try{
                    // An exception here clears the pending marks on still-locked scenarios, since
                    // no result will arrive to do it.
                    biller.queryPurchases();
                }catch(Exception e){
                    if(SharedClass.phrasebean!=null) {
                        CategoryBean[] categories = SharedClass.phrasebean.getCategoryBeanArray();

                        for (int i = 0; i < categories.length; i++) {
                            ScenarioBean[] scenarios = categories[i].getScenarioBeanArray();
                            for (int j = 0; j < scenarios.length; j++) {
                                if (!scenarios[j].getUnlock(lang))
                                    scenarios[j].setPending(false);
                            }
                        }
                    }
                }

            }else{
                SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment",
                        "Not Support Billing");

                try{
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            activity);

                    dialog.setTitle(R.string.purchase_result);
                    dialog.setMessage(R.string.purchase_error_support);
                    dialog.setPositiveButton(activity.getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    dialog.create().show();
                }catch(Exception e){

                }
            }
        } else {
            // Offline: only a toast is shown, and isRestore stays true until a purchase starter
            // clears it.
            Toast.makeText(activity, R.string.error_internet, Toast.LENGTH_SHORT).show();
            return;
        }
	}
	
	/**
	 * isRestore is set true only by startRestore and false by both purchase starters;
	 * onPurchasesUpdated reads it to choose its branch.
	 */
	private boolean isRestore, isRestore2;

    /**
     * Exposes the underlying client, which is null until init takes the billing path.
     */
    public BillingManager getBiller() {
        return biller;
    }

    /**
     * Stays false until setup finishes, and stays false when Play services were unusable.
     */
    public boolean getSupportBilling() {
		return support_billing;
	}

	/**
	 * True once prices are settled or Play services were found unusable; false while the price
	 * query is outstanding.
	 */
	public boolean isReady(){
		return ready;
	}

    /**
     * Display price of the all-language product; empty before the query answers or after it fails.
     */
    public String getPrice(){
        return price;
    }

    public String getPrice2(){
        return price2;
    }
    
    /**
     * Currency code from whichever product's details were read last; static, so it is shared
     * across controllers.
     */
    public String getCurrecny(){
    	return currency;
    }

    /**
     * Converts micros to units: 4990000 gives 4.99, and 0 before prices arrive gives 0.0.
     */
    public double getPriceNum(){
        return price_num/1000000.0;
    }

    /**
     * Same conversion for the per-language product.
     */
    public double getPriceNum2(){
        return price_num2/1000000.0;
    }

    /**
     * Releases the billing client. Before init it does nothing, because biller is still null;
     * errors from destroy are ignored.
     */
    public void clear(){
        try {
            if (biller != null)
                biller.destroy();
        }catch(Exception e){

        }
    }

    /**
     * Returns true as soon as any network listed by getAllNetworkInfo is connected, and false when
     * none is or the array is empty.
     */
    private boolean checkConnection(){
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        for (int i = 0; i < info.length; i++) {
            if (info[i].isConnected()) {
                return true;
            }
        }
        return false;
    }
}
