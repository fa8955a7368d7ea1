/*
 * A settings screen that loads stored options from SystemStore into a spinner, checkboxes and
 * radio buttons, and writes the widget states back when OK is pressed. Choosing the Difficult
 * watch level opens a dialog whose confirmed text is kept in mMessage until OK saves it through
 * updateAlertMessage. OK then sets a result code and finishes, while Cancel finishes without
 * writing anything. Each method opens its own SystemStore and closes it in a finally block, so no
 * store connection outlives a single call.
 */
package jp.co.pellezo.otoko.acpandora.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import jp.co.pellezo.otoko.acpandora.R;
import jp.co.pellezo.otoko.acpandora.db.access.SystemStore;
import jp.co.pellezo.otoko.acpandora.utile.DefineUtile;
import jp.co.pellezo.otoko.acpandora.utile.LogUtile;

public class ConfigActivity extends Activity {

    /*****************************************************
    *
    *   CONOST
    *
    *****************************************************/
    private static final int DIALOG_ALERT_MESSAGE_UPDATE = 1;

    /*****************************************************
    *
    *   MEMBER
    *
    *****************************************************/
    private String mMessage = null;
    /**
     * Stored alert message read in onCreate, used only to prefill the dialog's edit field;
     * mMessage stays null unless the dialog is confirmed with non-empty text.
     */
    private String mBeforeMessage = null;

    /*****************************************************
    *
    *   METHOD
    *
    *****************************************************/

    /**
     * Activity On Create
     *
     * 次の処理を実行する。<br>
     * ・VIEWセット<br>
     * ・パラメータを表示<br>
     * ・イベントセット<br>
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.form_config);
        LogUtile.put_i("START");

        // Declared outside the try so the finally block can close it; it stays null if the
        // constructor throws.
        SystemStore sysStore = null;
        try {

            // OPTIONデータ取得
            sysStore = new SystemStore(this);

            // 表示一覧件数
            Spinner spnConfigListcnt = (Spinner)this.findViewById(R.id.SpinnerConfigListcnt);
            // Maps the stored limit to spinner positions 0, 1 and 2; any other value leaves the
            // spinner at its layout default. OK reads the selected entry back as a number, so the
            // spinner entries must stay in this order.
            int listcnt = sysStore.getListLimit();
            if(listcnt == DefineUtile.CNS_SYS_LISTLIMIT_30){
                spnConfigListcnt.setSelection(0);

            }else if(listcnt == DefineUtile.CNS_SYS_LISTLIMIT_50){
                spnConfigListcnt.setSelection(1);

            }else if(listcnt == DefineUtile.CNS_SYS_LISTLIMIT_100){
                spnConfigListcnt.setSelection(2);

            }

            // Logレベル
            int loglevel = sysStore.getLogLevel();
            LogUtile.put_i("loglevel = " + loglevel);
            // The log level is a bit mask and each checkbox reflects one flag independently; unset
            // flags leave the checkbox at its layout default.
            if((loglevel & DefineUtile.CNS_SYS_ACLOGLV_APACCESS) == DefineUtile.CNS_SYS_ACLOGLV_APACCESS) {
                CheckBox chkBox = (CheckBox)this.findViewById(R.id.ChkBoxConfigAppAccess);
                chkBox.setChecked(true);
            }
            if((loglevel & DefineUtile.CNS_SYS_ACLOGLV_OP) == DefineUtile.CNS_SYS_ACLOGLV_OP) {
                CheckBox chkBox = (CheckBox)this.findViewById(R.id.ChkBoxConfigOP);
                chkBox.setChecked(true);
            }

            // Watchレベル
            int watchlevel = sysStore.getWatchLevel();
            LogUtile.put_i("watchlevel = " + watchlevel);
            // Only the first matching flag is applied, so a value with several watch bits shows
            // Easy before Usually before Difficult. These setChecked calls run before the listener
            // is attached below, so restoring Difficult does not pop up the dialog.
            if((watchlevel & DefineUtile.CNS_SYS_WATCHLV_EAGY) == DefineUtile.CNS_SYS_WATCHLV_EAGY) {
                RadioButton radioBtn = (RadioButton)this.findViewById(R.id.RbWatchLv_Easy);
                radioBtn.setChecked(true);

            }else if((watchlevel & DefineUtile.CNS_SYS_WATCHLV_USUALLY) == DefineUtile.CNS_SYS_WATCHLV_USUALLY) {
                RadioButton radioBtn = (RadioButton)this.findViewById(R.id.RbWatchLv_Usually);
                radioBtn.setChecked(true);

            }else if((watchlevel & DefineUtile.CNS_SYS_WATCHLV_DIFFICULT) == DefineUtile.CNS_SYS_WATCHLV_DIFFICULT) {
                RadioButton radioBtn = (RadioButton)this.findViewById(R.id.RbWatchLv_Difficult);
                radioBtn.setChecked(true);

            }

            // ウォッチスタート設定
            if(sysStore.isOpWatchStart()) {
                LogUtile.put_i("WatchStart = ON");
                CheckBox chkBox = (CheckBox)this.findViewById(R.id.ChkBoxConfigWatchStart);
                chkBox.setChecked(true);

            }else {
                LogUtile.put_i("WatchStart = OFF");
            }

            // ログ保存日数
            int log_del_day = sysStore.getLogSaveDate();
            // A stored 0 is treated as unset and shown as one year; any value other than the three
            // constants leaves no retention button checked.
            if (log_del_day == 0) {
                //ログ保存期間が未設定の時は365日で初期化
                log_del_day = DefineUtile.CNS_SYS_LOGSVDATE_1YEAR;
            }
            LogUtile.put_i("log_del_day = " + log_del_day);
            if(log_del_day == DefineUtile.CNS_SYS_LOGSVDATE_1MONTH) {
                RadioButton radioBtn = (RadioButton)this.findViewById(R.id.RbLogSvDate_OneMonth);
                radioBtn.setChecked(true);

            }else if(log_del_day == DefineUtile.CNS_SYS_LOGSVDATE_3MONTH) {
                RadioButton radioBtn = (RadioButton)this.findViewById(R.id.RbLogSvDate_ThreeMonths);
                radioBtn.setChecked(true);

            }else if(log_del_day == DefineUtile.CNS_SYS_LOGSVDATE_1YEAR) {
                RadioButton radioBtn = (RadioButton)this.findViewById(R.id.RbLogSvDate_OneYear);
                radioBtn.setChecked(true);

            }

            // アラートメッセージ
            mBeforeMessage = sysStore.getAlertMessage();

        }catch (Exception ex) {
            // After an exception the remaining widgets keep their layout defaults and the screen
            // still opens.
            LogUtile.put_e(ex.toString(), ex.getStackTrace());

        }finally {
            // Failures while closing are swallowed so onCreate can go on to attach the listener.
            try {
                if(sysStore != null) {
                    sysStore.close();
                }
            }catch(Exception ex) {
                // 処理なし
            }
        }

        // アラートメッセージ Lisner設定
        RadioGroup radioGrop = (RadioGroup)findViewById(R.id.RgWatchLv);
        // Only a user selection of Difficult opens the alert-message dialog; Easy and Usually do
        // nothing here.
        radioGrop.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if(checkedId == R.id.RbWatchLv_Difficult) {
                            LogUtile.put_d("RadioButton Select Difficult.");
                            // Managed dialogs are built by onCreateDialog only on first use and
                            // reused afterwards, so the prefill from mBeforeMessage happens just
                            // once per dialog instance.
                            showDialog(DIALOG_ALERT_MESSAGE_UPDATE);
                        }
                    }
                });

        LogUtile.put_i("END");
    }

    /**
     *
     * OKボタン押下
     *
     * @param view 画面クラス
     */
    public void onClickBtnOK(View view) {
        LogUtile.put_i("START");
        try {
            SystemStore sysStore = null;
            try {
                sysStore = new SystemStore(this);

                // 表示一覧件数
                Spinner spnConfigListcnt = (Spinner)this.findViewById(R.id.SpinnerConfigListcnt);
                // The selected entry is parsed as an Integer; a non-numeric entry throws, the
                // catch below skips every later update, and the screen still finishes.
                String listlimit = (String) spnConfigListcnt.getSelectedItem();
                sysStore.updateOptionListLimit(Integer.valueOf(listlimit));

                // Flags are combined by addition, which matches the bit tests in onCreate as long
                // as the two constants occupy different bits.
                int loglevel = 0;

                // OPEGEATIONログ出力 OPEGEATIONログ出力有無
                CheckBox checkOP = (CheckBox)this.findViewById(R.id.ChkBoxConfigOP);
                if(checkOP.isChecked()){
                    LogUtile.put_d("Output Log : ACPandora Operation ON.");
                    loglevel = loglevel+DefineUtile.CNS_SYS_ACLOGLV_OP;
                }

                // アプリ起動ログ出力 アプリ起動ログ出力有無
                CheckBox checkAppaccess = (CheckBox)this.findViewById(R.id.ChkBoxConfigAppAccess);
                if(checkAppaccess.isChecked()){
                    LogUtile.put_d("Output Log : Application start ON.");
                    loglevel = loglevel+DefineUtile.CNS_SYS_ACLOGLV_APACCESS;
                }

                // Both boxes unchecked is stored as both on, so a log level of 0 is never written.
                if (loglevel == 0) {
                    // ログレベルがOFFの時は両方ON
                    loglevel = DefineUtile.CNS_SYS_ACLOGLV_OP + DefineUtile.CNS_SYS_ACLOGLV_APACCESS;
                }

                sysStore.updateOptionLogLevel(loglevel);

                // WATCHレベル
                RadioButton rbtn1 = (RadioButton)this.findViewById(R.id.RbWatchLv_Easy);
                // Each watch-level button is checked separately; the radio group allows at most
                // one to be set, so at most one update call runs.
                if(rbtn1.isChecked()){
                    LogUtile.put_d("Watch Level Easy.");
                    sysStore.updateOptionWatchLevel_Eagy();
                }

                RadioButton rbtn2 = (RadioButton)this.findViewById(R.id.RbWatchLv_Usually);
                if(rbtn2.isChecked()){
                    LogUtile.put_d("Watch Level Usually.");
                    sysStore.updateOptionWatchLevel_Usually();
                }

                RadioButton rbtn3 = (RadioButton)this.findViewById(R.id.RbWatchLv_Difficult);
                if(rbtn3.isChecked()){
                    LogUtile.put_d("Watch Level Difficult.");
                    sysStore.updateOptionWatchLevel_Difficult();
                }

                // アラートメッセージ
                if(mMessage != null) {
                    // updateAlertMessage opens a second SystemStore while this one is still open;
                    // its failure only suppresses the debug log, and the other settings still
                    // save.
                    if(updateAlertMessage(mMessage)) {
                        LogUtile.put_d(mMessage + "Alert Message update.");
                    }
                }

                // ウォッチスタート自動設定
                CheckBox chkBox = (CheckBox)this.findViewById(R.id.ChkBoxConfigWatchStart);
                if(chkBox.isChecked()) {
                    LogUtile.put_d("Watch Start : ON.");
                    sysStore.updateOptionWatchStartON();

                }else {
                    LogUtile.put_d("Watch Start : OFF.");
                    sysStore.updateOptionWatchStartOFF();

                }

                // ログ保存期間
                RadioButton rbtn30 = (RadioButton)this.findViewById(R.id.RbLogSvDate_OneMonth);
                // The retention period is passed to the store as a decimal string, not an int.
                if(rbtn30.isChecked()){
                    LogUtile.put_d("Log Save Date " + DefineUtile.CNS_SYS_LOGSVDATE_1MONTH + ".");
                    sysStore.updateOptionLogSaveDate(String.valueOf(DefineUtile.CNS_SYS_LOGSVDATE_1MONTH));
                }

                RadioButton rbtn90 = (RadioButton)this.findViewById(R.id.RbLogSvDate_ThreeMonths);
                if(rbtn90.isChecked()){
                    LogUtile.put_d("Log Save Date " + DefineUtile.CNS_SYS_LOGSVDATE_3MONTH + ".");
                    sysStore.updateOptionLogSaveDate(String.valueOf(DefineUtile.CNS_SYS_LOGSVDATE_3MONTH));
                }

                RadioButton rbtn365 = (RadioButton)this.findViewById(R.id.RbLogSvDate_OneYear);
                if(rbtn365.isChecked()){
                    LogUtile.put_d("Log Save Date " + DefineUtile.CNS_SYS_LOGSVDATE_1YEAR + ".");
                    sysStore.updateOptionLogSaveDate(String.valueOf(DefineUtile.CNS_SYS_LOGSVDATE_1YEAR));
                }

            }catch(Exception ex) {
                LogUtile.put_e(ex.toString(), ex.getStackTrace());

            }finally {
                try {
                    if(sysStore != null) {
                        sysStore.close();
                    }
                }catch(Exception ex) {
                    // 処理なし
                }
            }

            // The inner catch swallows store errors, so the caller receives the update result code
            // even when some settings were not saved.
            setResult(DefineUtile.CNS_RESULT_CONFIG_UPDATE);
            finish();
        }catch(Exception ex) {
            LogUtile.put_e(ex.toString(), ex.getStackTrace());
        }
        LogUtile.put_i("END");
    }

    /**
     *
     * Cancel処理
     *
     * @param view 画面クラス
     */
    public void onClickBtnCancel(View view) {
        LogUtile.put_i("START");
        try {
            // No store writes happen here; a message entered in the dialog is discarded and no
            // result is set, so the caller gets the activity's default result.
            finish();
        }catch(Exception ex) {
            LogUtile.put_e(ex.toString(), ex.getStackTrace());
        }
        LogUtile.put_i("END");
    }

    @Override
    protected Dialog onCreateDialog(int id){
        LogUtile.put_i("START");
        switch (id) {

            case DIALOG_ALERT_MESSAGE_UPDATE:
                try{
                    //Viewの作成
                    LayoutInflater inflater = LayoutInflater.from(this);
                    // Inflated with no parent; the view is captured as final so the OK listener
                    // can read the edit field later.
                    final View inputView = inflater.inflate(R.layout.dialog_input_alert_message, null);
                    EditText edit = (EditText)inputView.findViewById(R.id.ETxtAlertMessage);
                    edit.setText(mBeforeMessage);

                    //AlertDialogの作成
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setIcon(android.R.drawable.ic_dialog_info);
                    alert.setTitle(R.string.title_dialog_alert_message);
                    alert.setView(inputView);

                    //Button(OK)押下
                    alert.setPositiveButton(getString(R.string.menu_entry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            EditText edit = (EditText)inputView.findViewById(R.id.ETxtAlertMessage);
                            // The text is read from the inflated view at click time, not from the
                            // local edit reference created earlier.
                            SpannableStringBuilder sb = (SpannableStringBuilder) edit.getText();
                            String alertMessage = sb.toString();

                            if(alertMessage != null){
                                // 更新メッセージセット
                                int len = alertMessage.length();
                                // Empty input is ignored, so mMessage keeps its previous value,
                                // either null or an earlier confirmed entry.
                                if(len != 0) {
                                    mMessage = alertMessage;
                                }
                            }

                            dialog.dismiss();
                        }

                    });

                    // If building throws, control falls through to the break and null is returned,
                    // so no dialog appears.
                    return alert.create();

                }catch (Exception ex) {
                    LogUtile.put_e(ex.toString(), ex.getStackTrace());

                }
                break;
        }
        LogUtile.put_i("END");

        // Unknown ids and construction failures both return null.
        return null;
    }


    /**
     *
     * アラートメッセージ更新
     *
     * 次の処理を実行する。<br>
     * ・入力値のアラートメッセージを更新
     * ・更新成功時は、結果 true を返却
     *
     * @param alertMessage アラートメッセージ
     *
     * @return 更新結果
     */
    private boolean updateAlertMessage(String alertMessage) {
        LogUtile.put_i("START");
        boolean result = false;

        // Null or empty input is replaced with the default message resource; on the OK path this
        // cannot trigger, because mMessage is only set to non-empty text.
        if(alertMessage == null || alertMessage.length() == 0) {
            alertMessage = getString(R.string.msg_def_alert_message);
        }

        // 更新処理
        SystemStore sysStore = null;
        try {
            sysStore = new SystemStore(this);

            sysStore.updateOptionAlertMessage(alertMessage);
            // Reached only if the store update returns without throwing, so true means the write
            // call completed.
            result = true;

        }catch(Exception ex) {
            // The result stays false; the caller only uses it to decide whether to log.
            LogUtile.put_e(ex.toString());
        }finally {
            if(sysStore != null) {
                // Unlike the other methods, a failure in close is not caught here and propagates
                // to the caller.
                sysStore.close();
            }
        }

        LogUtile.put_i("result = " + result);
        LogUtile.put_i("END");
        return result;
    }
}
