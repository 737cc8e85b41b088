/*
 * Shows one task held in TaskHolder.task, lets the user edit its description, and lets the user
 * raise or delete the task on the server. onCreate binds the views, fills them through
 * SetValueform and wires the buttons. Saving goes through SavedOptions and UpdateVideoTask. The
 * raise and delete buttons open Dialog_for_Up, whose continue control calls CallServUpDel and
 * UpOrDelTask. Both requests put a JSON object, encrypted with CipherUtil, into the s query
 * parameter of Application.urlSite and parse the JSON reply on the main thread; prDlg is shown by
 * CallServUpDel and dismissed by the reply handler.
 */
package ru.gartezo.videovtope;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Viewtask extends AppCompatActivity {

    private EditText edtDesc,edtName;
    private TextView tvDate,edtUrl,Save,txtTypeTask,lblPrice,lblWaitView,real_count;
    private FloatingActionButton flbtnHot,flbtnDel;
    /**
     * Set when the matching field differs from the stored task; SavedOptions sends only the fields
     * whose flag is true.
     */
    private Boolean IsSaveName,IsSaveDesc;
    final Context context = this;
    private static final String TAG = "ViewTask";
    public ProgressDialog prDlg;
    /**
     * Last action sent by CallServUpDel, 0 for delete and 1 for raise; UpOrDelTask.onPostExecute
     * reads it to choose its message texts.
     */
    int Act_type = 0;

    //UP or Del task
    private class UpOrDelTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... paths) {
            String result = null;
            HttpURLConnection urlConnection = null;
            BufferedInputStream in;
            try {
                // Issues a GET to the encrypted URL built by CallServUpDel. getInputStream throws
                // on error statuses, so those go to the catch and return null; a success code
                // other than 200 also leaves result null.
                URL url = new URL(paths[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                in = new BufferedInputStream(urlConnection.getInputStream());
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result = Application.readStream(in);
                }
            } catch (Exception e) {
                Log.e(TAG, "up_or_Del " + e.toString());
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return result;
        }

        /**
         * Runs on the main thread. A null s throws at contains and is caught, so the exception
         * text is shown in an error dialog; a body without "result" gets the generic transaction
         * error.
         */
        protected void onPostExecute(String s) {
            prDlg.dismiss();
            AlertDialog AllDialog;
            try {
                if (s.contains("result")) {
                    JSONObject obj = new JSONObject(s);

                    String Act = getString(R.string.err_title_dlg);
                    String[] txt_up_del = {getString(R.string.up_vedeo_suc),
                            getString(R.string.add_err_bal_title), getString(R.string.dlg_fmt_up_interval)};

                    String[] txt_add_del = {getString(R.string.del_video_suc),
                            getString(R.string.del_bal_er), getString(R.string.del_err_interval)};

                    String[] txt_arr;
                    // Act_type 0 (delete) uses the delete texts; any other value uses the raise
                    // texts.
                    txt_arr = txt_up_del;
                    if(Act_type == 0)
                        txt_arr = txt_add_del;

                    int result = obj.getInt("result");
                    String type = "error";
                    // Result 1 is success, 2 a balance error, and 3 a repeat that comes too soon,
                    // whose wait is read from interval_day: with interval_day 5 the text gets 5
                    // and the day word appended. Any other code shows the server's msg.
                    switch (result) {
                        case 1: {
                            Act = getString(R.string.dlg_pay_suc_title);
                            s = txt_arr[0];
                            type = "success";
                            break;
                        }
                        case 2: {
                            s = txt_arr[1];
                            break;
                        }
                        case 3: {
                            s = txt_arr[2] + obj.getInt("interval_day") + getString(R.string.day);
                            break;
                        }
                        default:
                            s = obj.getString("msg");
                    }
                    AllDialog = Application.Dialog_all(Act, s, type, context);
                } else {
                    AllDialog = Application.Dialog_all(getString(R.string.err_title_dlg), getString(R.string.tst_pay_err_transact),
                            "error", context);
                }
                // Cancelling the result dialog closes this screen; on the catch path no listener
                // is set, so the screen stays open.
                AllDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "up_or_Del " + e.toString());
                AllDialog = Application.Dialog_all(getString(R.string.err_title_dlg), "up_or_Del " + e.toString(),
                        "error", context);
            }
        }
    }

    /**
     * Posts the edited name and description. Only result 1 counts as saved. A null response throws
     * inside onPostExecute and gets the transaction error too.
     */
    private class UpdateVideoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... paths) {
            String result = null;
            HttpURLConnection urlConnection = null;
            BufferedInputStream in ;
            try {
                URL url = new URL(paths[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                in = new BufferedInputStream(urlConnection.getInputStream());
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result = Application.readStream(in);
                }
            } catch (Exception e) {
                Log.e(TAG, "updateVideo . doInBackground . " + e.toString());
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return result;
        }

        /**
         * On result 1 the confirmation goes through Dialog, whose back button closes this screen.
         */
        protected void onPostExecute(String s) {
            try {
                if (s.contains("result")) {
                    JSONObject obj = new JSONObject(s);
                    if (obj.getInt("result") == 1) {
                        Dialog(getString(R.string.dlg_pay_suc_title), getString(R.string.dlg_save_desc),
                                getString(R.string.dlg_btn_tut));
                    } else
                        Application.msgDialog(getString(R.string.tst_pay_err_transact), context);
                } else {
                    Application.msgDialog(getString(R.string.tst_pay_err_transact), context);
                }
            } catch (Exception e) {
                Log.e(TAG, "updateVideo . onPostExecute . " + e.toString());
                Application.msgDialog(getString(R.string.tst_pay_err_transact), context);
            }
        }
    }

    /**
     * Shows the progress dialog, builds the DelUPVideo request for the current task and starts
     * UpOrDelTask. Act_type is stored before execute so the reply sees it. If building or
     * encrypting fails, the progress dialog is dismissed here, since no reply will arrive to do
     * it.
     */
    private void CallServUpDel(int act_type) {
        prDlg = ProgressDialog.show(context, "",getString(R.string.sign_load));
        try {
            JSONObject obj = new JSONObject();
            obj.put("v", Application.API);
            obj.put("typ", "DelUPVideo");
            obj.put("video_id", TaskHolder.task.getId());
            obj.put("actual_type",act_type);
            Act_type = act_type;
            new UpOrDelTask().execute(Application.urlSite + "?s="
                    + URLEncoder.encode(CipherUtil.encrypt(obj.toString(), Application.sKey), "UTF-8"));
        } catch (Exception e) {
            prDlg.dismiss();
            Log.e(TAG, "CallServUpDel: " + e.toString());
            Application.onToast("Ошибка формирования запроса: " + e.toString(), context);
        }
    }
    /**
     * Computes the amount shown in the raise or delete dialog from the views still owed (waitview
     * minus real_count) times price. Type 0 gives that sum minus the gcomiss_del percent.
     * Otherwise VIP users pay 10 percent and others (10 - grating)/10 of it, with min_up_price as
     * a floor. Example: 1000 wanted, 400 done, price 2 gives 1200, so a 20 percent commission
     * leaves 960, a VIP raise costs 120 and a raise at grating 3 costs 840.
     */
    private String PreCalc(int type){
        double val_ch = 0;
        try {
            double val_base = (TaskHolder.task.getwaitview() - TaskHolder.task.getreal_count()) * TaskHolder.task.getprice();

            if(type == 0) {
                val_ch = (val_base - (((double) Application.gcomiss_del / 100) * val_base));
            }
            else if(MainActivity.IsVip){
                val_ch = val_base * 0.1 ;
            }
            else{
                val_ch = val_base * ((double)(10 - MainActivity.grating) / 10);
            }

            // the minimum price applies only to raising a task
            if(type != 0 && val_ch < Application.min_up_price) {
                val_ch = Application.min_up_price;
            }
        } catch (Exception e) {
            Log.e(TAG, "ViewTask PreCalc: " + e.toString());
            Application.onToast("Ошибка при расчете: " +e.toString(),context);
        }
        // Math.round then the int cast gives a whole number, so 959.5 becomes 960; after an
        // exception the value reached so far, 0 if nothing was assigned, is returned.
        return Integer.toString((int) Math.round(val_ch));
    }
    /**
     * Builds the confirmation for a raise (1) or delete (0), showing the views left, then the
     * price per view or the commission percent, then the PreCalc amount. Continue dismisses it and
     * sends the request, and the link text opens the url_del_up address in an external viewer.
     */
    private void Dialog_for_Up(final int act_type){
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v_dialog;
        if(act_type == 1)
            v_dialog = layoutInflater.inflate(R.layout.dialog_up_task, null);
        else
            v_dialog = layoutInflater.inflate(R.layout.dialog_del_task, null);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setView(v_dialog);

        TextView btn_continue =  v_dialog.findViewById(R.id.btn_continue);
        TextView txturi =  v_dialog.findViewById(R.id.txturi);
        TextView  CalcRes1 =  v_dialog.findViewById(R.id.txt_ch_r_3);

        ((TextView) v_dialog.findViewById(R.id.txt_ch_r_1)).setText(Integer.toString(TaskHolder.task.getwaitview() - TaskHolder.task.getreal_count()));
        ((TextView) v_dialog.findViewById(R.id.txt_ch_r_2)).setText((act_type == 1) ? Integer.toString(TaskHolder.task.getprice()) + getString(R.string.currency): Application.gcomiss_del + "%");

        CalcRes1.setText(PreCalc(act_type) + getString(R.string.currency));
        alertDialog
                .setCancelable(false)
                .setNegativeButton(R.string.dlg_pay_btn_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
        // The dialog is created before the click listener so the listener can dismiss it; continue
        // is a view inside the layout, not a dialog button.
        final AlertDialog alertDlg = alertDialog.create();
        btn_continue.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                alertDlg.dismiss();
                CallServUpDel( act_type);
            }
        });
        txturi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_del_up)));
                    startActivity(intent);
                }catch (Exception e) {
                    Log.e(TAG, "ViewTask Intent Open URI: "+ e.toString());
            }
        }      });

        alertDlg.show();
    }
    /**
     * Builds a changeVideo request with only the flagged fields, trimmed, and starts
     * UpdateVideoTask. Failures while building are only logged, so the user sees no message.
     */
    private void SavedOptions() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("v", Application.API);
            obj.put("typ", "changeVideo");
            obj.put("video_id", TaskHolder.task.getId());
            if(IsSaveName) {
                obj.put("video_name", edtName.getText().toString().trim());
            }
            if(IsSaveDesc){
                obj.put("video_desc", edtDesc.getText().toString().trim());
            }
            new UpdateVideoTask().execute(Application.urlSite + "?s="
                    + URLEncoder.encode(CipherUtil.encrypt(obj.toString(), Application.sKey), "UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "allVideo: " + e.toString());
        }
    }
    /**
     * Shows a non-cancelable two-button dialog. The positive button opens the VIP payment flow
     * only when the title equals dlg_task_vip_title, so callers pick that behaviour by the title
     * they pass; in every case it then dismisses. The back button closes the activity.
     */
    public void Dialog(final String title, String msg, String button_txt){
        AlertDialog.Builder builder = new AlertDialog.Builder(Viewtask.this);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        if(title.equals(getString(R.string.dlg_task_vip_title))){
                                BonusHelper.Dialog_payment(getString(R.string.url_pay_vip),Viewtask.this);
                        }
                                dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                                finish();
                        break;
                }
            }
        };
        builder.setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_info_black)
                .setCancelable(false)
                .setNegativeButton(R.string.btn_back, dialogClickListener)
                .setPositiveButton(button_txt, dialogClickListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Copies the task into the views, with the title made by passing the description and 15 to
     * SubstrTxt. Task type 2 links to a channel and any other type to a single video, both built
     * from getyoutube_id. lblPrice shows the price as a double, so 2 appears as 2.0.
     */
    public void SetValueform(){
        setTitle(BonusHelper.SubstrTxt(TaskHolder.task.getdesc(),15));
        txtTypeTask.setText(TaskHolder.task.getTask_type_str());
        tvDate.setText(TaskHolder.task.getdate());
        lblWaitView.setText(Integer.toString(TaskHolder.task.getwaitview()));
        real_count.setText(Integer.toString(TaskHolder.task.getreal_count()));
        lblPrice.setText(Double.toString(TaskHolder.task.getprice()) + getString(R.string.currency));
        edtDesc.setText(TaskHolder.task.getdesc());
        if(TaskHolder.task.getTask_type() != 2)
            edtUrl.setText("https://www.youtube.com/watch?v=" + TaskHolder.task.getyoutube_id());
        else
            edtUrl.setText("https://www.youtube.com/channel/" + TaskHolder.task.getyoutube_id());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewtask);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both flags start false, so an untouched screen gets the nothing-to-save dialog.
        IsSaveName = IsSaveDesc = false;

        edtDesc= findViewById(R.id.editDesc);
        edtUrl =  findViewById(R.id.editUrl);
        txtTypeTask=  findViewById(R.id.txttype);
        lblPrice =  findViewById(R.id.lblprice);
        lblWaitView= findViewById(R.id.lblwaitview);
        real_count =  findViewById(R.id.real_count);
        Save= findViewById(R.id.savetask);
        tvDate= findViewById(R.id.tvDate);
        flbtnHot= findViewById(R.id.flbtnHot);
        flbtnDel= findViewById(R.id.flbtnDel);

        // Filled before the text watcher is attached, so setting the description here does not
        // mark it as changed.
        SetValueform();

        edtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                 // Compares the trimmed text with the stored description; a difference highlights
                 // the save button and marks the description for sending. Only this code sets the
                 // flag and nothing in the class clears it, so typing back the old text leaves it
                 // set.
                 if(!TaskHolder.task.getdesc().equals(edtDesc.getText().toString().trim())){
                     Save.setBackgroundResource(R.drawable.rounded_button_apply);
                     Save.setTextColor(getResources().getColor(R.color.colorTitle));
                     IsSaveDesc = true;
                }
        }
        });

        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no change a hint is shown; a change reaches the server only for VIP users,
                // and others get the VIP offer, whose positive button opens payment.
                if(!IsSaveDesc && !IsSaveName)
                    Dialog(getString(R.string.dlg_hmm_title),getString(R.string.dlg_hmm_desc),
                            getString(R.string.dlg_btn_tut));
                else{
                    if (MainActivity.IsVip) {
                        // The stored description is updated untrimmed before the request, while
                        // SavedOptions sends the trimmed text.
                        TaskHolder.task.setdesc(edtDesc.getText().toString());
                        SavedOptions();
                    } else
                        Dialog(getString(R.string.dlg_task_vip_title),getString(R.string.dlg_task_vip_desc),
                                getString(R.string.dlg_task_vip_btn));
                }
            }
        });

        // Raise passes type 1 and delete passes type 0, and the same value flows through
        // Dialog_for_Up, PreCalc and the server request.
        flbtnHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_for_Up(1);
            }
        });
        flbtnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_for_Up(0);
            }
        });
    }
    /**
     * Up navigation just closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() { finish(); return true; }
}
