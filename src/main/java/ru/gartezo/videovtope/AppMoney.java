/*
 * Lets the user request a withdrawal of in-app balance: a picker chooses a dollar amount, the cost
 * in balance units is that amount times MainActivity.kCourse, and the request can be sent once a
 * 12-character wallet number is entered. endSumm and is_Check are shared between the listeners and
 * the request code: the picker updates endSumm, the text watcher updates is_Check, and the apply
 * button reads is_Check. Confirming the warning dialog shows a progress dialog, builds and
 * encrypts a JSON request, and fetches it in a background AsyncTask whose result code decides
 * which message is shown.
 */
package ru.gartezo.videovtope;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AppMoney extends AppCompatActivity {


    private static String TAG = "AppMoney";
    private EditText etUEmail, etAccNum;
    private TextView tvPriceViv, txvDesc,txvCourse,btnApply;
    private NumberPicker nmDollars;
    ProgressDialog pdialog;
    /**
     * True only while the wallet field holds exactly 12 characters; set by SetBtnApply and read by
     * the apply button.
     */
    private Boolean is_Check = false;
    /**
     * Balance units to debit, kCourse times the picked dollar count; sent to the server as an
     * integer.
     */
    private Double endSumm=0d;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_money);
        setTitle(getString(R.string.app_money_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts at three times the rate to match the picker's minimum of 3, so the label and any
        // request are correct before the picker is touched.
        endSumm = MainActivity.kCourse * 3;
        Intent intent = getIntent();

        etUEmail = findViewById(R.id.etUEmail);
        etUEmail.setText(intent.getStringExtra("UserEmail"));


        nmDollars = findViewById(R.id.dollorPicker);


        tvPriceViv = findViewById(R.id.tvPrice);
        txvDesc = findViewById(R.id.txv_desc_app_money);
        txvCourse = findViewById(R.id.tvCourse);
        etAccNum= findViewById(R.id.editAcc);
        btnApply = findViewById(R.id.applyMoney);


        txvDesc.setText(String.format(getString(R.string.desc_app_money),endSumm.intValue()));
        txvCourse.setText("1$ = " + MainActivity.kCourse.toString() +getString(R.string.currency));
        tvPriceViv.setText("Будет списано: " + endSumm.toString() + getString(R.string.currency));

        // Largest affordable dollar count, truncated by intValue; with a balance of 500 and a rate
        // of 60 this is 8.33, giving a picker range of 3 to 8.
        Double max = (MainActivity.gbalance / MainActivity.kCourse);
        nmDollars.setMaxValue(max.intValue());
        nmDollars.setMinValue(3);
        nmDollars.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Label and endSumm are recomputed on every change; picking 5 at a rate of 60
                // shows and stores 300.
                tvPriceViv.setText("Будет списано: " + (MainActivity.kCourse * newVal) + getString(R.string.currency));
                endSumm = MainActivity.kCourse * newVal;
            }
        });


        etAccNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {

                // Checked after every edit so the button state follows the field's current length.
                SetBtnApply();
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an invalid wallet number the request is not started; only the hint colour
                // changes and a toast is shown.
                if(is_Check) {
                    Payment_outCreate();
                }else{
                    etAccNum.setHintTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    onToast("Неверный № кошелька");
                }
            }
        });

}
    /**
     * Exactly 12 characters enables the button; any other length, shorter or longer, disables it
     * and restores the inactive style.
     */
    private void SetBtnApply(){

        if(etAccNum.length()==12) {
            is_Check = true;
            btnApply.setBackgroundResource(R.drawable.rounded_button_apply);
            btnApply.setTextColor(getResources().getColor(R.color.colorTitle));
        }
        else {
            is_Check=false;
            btnApply.setBackgroundResource(R.drawable.rounded_price);
            btnApply.setTextColor(getResources().getColor(R.color.common_google_signin_btn_text_light_default));

        }






    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void Payment_outCreate(){

        final AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);

        mAlertDialog.setTitle("ВНИМАНИЕ!")
                .setMessage(String.format(
                        "Убедитесь, что вы ввели правильный номер кошелька и Email. " +
                                "Дальнейшее действие нельзя отменить, так как заявку можно сформировать раз в месяц! " +
                                "При отклонении заявки списанные VIV вернуться на ваш баланс"))
                .setIcon(R.drawable.ic_info_black)
                .setCancelable(false)
                .setPositiveButton("Продолжить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog must exist before ChekPayment runs, because its
                        // catch block and onPostExecute both dismiss pdialog.
                        pdialog = ProgressDialog.show(AppMoney.this, "", "Идёт проверка...");
                        ChekPayment();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton( "Остаться", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert11 = mAlertDialog.create();
        alert11.show();
    }
    public void onToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Non-cancellable message whose OK button also finishes the activity, so each result shown
     * this way ends the screen.
     */
    private void dlg_info(String title,String msg){
        final AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);

        mAlertDialog.setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_info_black)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        AlertDialog alert11 = mAlertDialog.create();
        alert11.show();
    }
    /*механизм запроса к сайту*/
    private void ChekPayment(){
        // Fields sent: API version, request type, Firebase user id, integer sum, rate and wallet
        // number; the JSON is encrypted with Application.sKey, URL-encoded and passed as the "s"
        // query parameter.
        try {
            String uid = Application.mFirebaseUser.getUid();

            JSONObject json = new JSONObject();
            json.put("v", Application.API);
            json.put("typ", "PaymentOut");
            json.put("user_id",uid);
            json.put("viv_sum",endSumm.intValue());
            json.put("course",MainActivity.kCourse);
            json.put("wmz", etAccNum.getText().toString());
            String ch = CipherUtil.encrypt(json.toString(), Application.sKey);
            new PaymentRequestTask().execute(Application.urlSite + "?s=" + URLEncoder.encode(ch,"UTF-8"));
        } catch (Exception e) {
            // Any failure while building or encrypting the request dismisses the progress dialog
            // and reports the exception in a toast.
            pdialog.dismiss();
            onToast("Код ошибки:" + TAG+"allVideo: " + e.toString());
            Log.e(TAG, "allVideo: " + e.toString());
        }

    }

    /**
     * Fetches the request URL off the main thread with HttpURLConnection's default GET and returns
     * the response body, or null on any exception.
     */
    private class PaymentRequestTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... uri) {

            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(uri[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connecting and reading are each limited to 20 seconds.
                urlConnection.setConnectTimeout(20000);
                urlConnection.setReadTimeout(20000);

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                return Application.readStream(in);
            } catch (Exception e) {

                // Any failure falls through to return null, which onPostExecute reports as an
                // unresponsive server.
                if (urlConnection != null) {

                    urlConnection.disconnect();

                }

            }
            return null;
        }
        @Override
        protected void  onPostExecute(String result){

            try {
            // The body is parsed only if it contains the text "result"; otherwise it is treated as
            // no response.
            if (result!=null && result.contains("result")){
                JSONObject jsn = new JSONObject(result);
                int res = jsn.getInt("result");
                pdialog.dismiss();
                // Codes: 0 asks to retry later, 2 shows the server's "msg", 3 means a request was
                // already made this month, 1 means accepted; any other code just dismisses the
                // progress dialog.
                if (res == 0) {
                    Application.msgDialog("Ошибка обновления данных.\n Пожалуйста, попробуйте позже..", AppMoney.this);
                } else if (res == 2) {
                    dlg_info("Ошибка",jsn.getString("msg"));

                }else if (res == 3) {

                        dlg_info("Ошибка!","Вы уже оставляли заявку на списание средств в этом месяце! Попробуйте позже.");

                }else if(res==1){

                    // On acceptance the global balance is replaced by the "bal" value returned by
                    // the server.
                    MainActivity.gbalance=jsn.getInt("bal");

                    dlg_info("Отлично", "Заявка принята в обработку. Среднее время ожидания - 3 банковских дня. Заявка может быть отклонена в случае обнаружения мошеннических действий в приложении. Уведомление придёт на указанный вами Email.");

                }


            }else{
                pdialog.dismiss();
                Application.msgDialog("Сервер не отвечает. \n Пожалуйста, попробуйте позже..", AppMoney.this);
            }
        } catch (Exception e) {

            // Parsing failures, including a missing "bal" or "msg", also dismiss the progress
            // dialog and are logged through Welcome.logEvent.
            pdialog.dismiss();

            Application.msgDialog("Сервер не отвечает. \n Код:" + TAG+e.toString() + "\n Пожалуйста, попробуйте позже..", AppMoney.this);
            Welcome.logEvent(TAG, new Exception(), e);
        }

        }
    }
}
