/*
 * Runs the Google sign-in screen: a tap starts the Google account picker, the returned ID token is
 * turned into a Firebase credential, and once Firebase signs in, an encrypted request goes to the
 * app's server. The server's JSON reply decides the next step: an error toast, a promo-code dialog
 * for a new user, or opening MainActivity. Checking a promo code reuses the same request path with
 * type 2. The steps share static fields (context, pdialog, type_check, bal, promo_code,
 * promoDialog, flag_check_code), and a timer adds one falling icon animation per second.
 */
package ru.gartezo.videovtope;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cipherthinkers.shapeflyer.ShapeFlyer;
import com.cipherthinkers.shapeflyer.a.b_2;
import com.cipherthinkers.shapeflyer.a.c_2;
import com.cipherthinkers.shapeflyer.a.d_2;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SignInActivity extends AppCompatActivity implements
        View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Progress dialog shown in onActivityResult and dismissed on every outcome, including in
     * AuthRequestTask.onPostExecute, so it must be set before any server request completes.
     */
    static ProgressDialog pdialog;
    private static final String TAG = "SignInActivity";
    private static final int RC_SIGN_IN = 9001;
    /**
     * Which request is in flight: 1 for the sign-in auth, 2 for a promo-code check; getAuth_Info
     * sets it and onPostExecute reads it to choose messages and the next screen.
     */
    private static int type_check = 1;
    /**
     * Balance from the last server reply that held a "bal" key; a reply without that key leaves
     * the previous value, which the welcome dialog then shows.
     */
    private static int bal;
    private static String promo_code;
    /**
     * Kept so a successful promo check can close the promo dialog from the static AsyncTask
     * callback.
     */
    private static AlertDialog promoDialog;
    private ShapeFlyer mShapeFlyer;
    /**
     * Horizontal start positions as fractions of the flyer's width; AnimationLike picks one at
     * random.
     */
    private float[] xpoint = {.2f, .4f, .5f, .6f, .8f};
    private int[] img = {R.drawable.ic_ye_blu, R.drawable.ic_referal_anim, R.drawable.ic_money_anim, R.drawable.ic_plus_one, R.drawable.ic_like, R.drawable.ic_piggy_dollar};
    /**
     * Created while the activity is built on the main thread, so posted runnables run on the UI
     * thread even though the Timer fires on its own thread.
     */
    Handler timerHandler = new Handler();
    /**
     * Set to false when a promo check is sent and back to true only on an error reply or an
     * exception, so repeated taps send one request at a time.
     */
    private static Boolean flag_check_code = true;
    private SignInButton mSignInButton;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Static reference to the live activity, used by the static dialogs, toasts and AsyncTask that
     * have no activity of their own.
     */
    private static Context context;
    private TextView tv_priv_police;
    private Timer timer;

    /**
     * Shows the non-cancelable promo-code dialog for a new user: skipping goes straight to the
     * welcome dialog, while the check button sends a type 2 request whose reply is handled in
     * onPostExecute.
     */
    private static void Dialog_for_NewUser() {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.dialog_promocode, null);

        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(context);
        mDialogBuilder.setView(promptsView);

        final EditText userInput = promptsView.findViewById(R.id.edt_promo);
        final TextView check_promo = promptsView.findViewById(R.id.check_promo);

        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only restyles the check button when the trimmed text is exactly 6 characters;
                // the click handler below sends whatever text is present, of any length.
                if (userInput.getText().toString().trim().length() == 6) {
                    check_promo.setBackgroundResource(R.drawable.rounded_button_apply);
                    check_promo.setTextColor(context.getResources().getColor(R.color.colorTitle));
                } else {
                    check_promo.setBackgroundResource(R.drawable.rounded_price);
                    check_promo.setTextColor(context.getResources().getColor(R.color.common_google_signin_btn_text_light_default));
                }
            }
        });

        // Not cancelable, so the user must either skip or pass a promo check to continue.
        mDialogBuilder.setCancelable(false)
                .setPositiveButton(R.string.sign_go_no_code, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Dialog_true(bal);
                    }
                });
        check_promo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in a static field because getAuth_Info reads it when it builds the
                // request.
                promo_code = userInput.getText().toString();
                // only one promo code check at a time
                if (flag_check_code) {
                    flag_check_code = false;
                    getAuth_Info(2);
                }
            }
        });
        AlertDialog alertDialog = mDialogBuilder.create();
        // Saved before show so onPostExecute can dismiss it after a successful check.
        promoDialog = alertDialog;
        alertDialog.show();
    }

    /**
     * Welcome dialog that puts the balance into the dlg_begin format string, for example 50 when
     * the reply held "bal":50, and opens MainActivity when confirmed.
     */
    private static void Dialog_true(Integer bal) {
        AlertDialog.Builder mDialogAlreadyTaxt = new AlertDialog.Builder(context);
        mDialogAlreadyTaxt.setTitle(R.string.sign_happy)
                .setMessage(String.format(context.getString(R.string.dlg_begin), bal))
                .setIcon(R.drawable.ic_money_dialog)
                .setCancelable(false)
                .setPositiveButton(R.string.sign_btn_next,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent intent3 = new Intent(context, MainActivity.class);
                                context.startActivity(intent3);
                            }
                        });
        mDialogAlreadyTaxt.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // Must be set before anything that uses the static helpers, because they all build dialogs
        // and toasts from this context.
        context = this;

        tv_priv_police = findViewById(R.id.tv_private_police);
        tv_priv_police.setText(Html.fromHtml(getString(R.string.sign_terms)));
        tv_priv_police.setLinksClickable(true);
        tv_priv_police.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/private_police.html")));
            }
        });
        // Button listeners
        mSignInButton = findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(this);

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        Application.mFirebaseAuth = FirebaseAuth.getInstance();

        // Starts at once and repeats every 1000 ms; the task only posts to timerHandler so the
        // view work runs on the UI thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AnimationLike();
                    }
                });

            }
        }, 0L, 1000);
    }

    /**
     * Looks up the flyer view on each call and launches one random icon from the img array at a
     * random x from xpoint.
     */
    public void AnimationLike() {
        float x = xpoint[new Random().nextInt(xpoint.length)];
        // shape flies vertically from the top to the bottom at a random x
        c_2 pp = new c_2(new b_2(x, 0.0f), d_2.a(new b_2(x, 1.0f)));
        mShapeFlyer = findViewById(R.id.sign_flyer);
        mShapeFlyer.a(img[new Random().nextInt(img.length)], pp);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the repeating task so the timer posts no more animations after the activity is
        // gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Результат возвращается из запуска намерения от GoogleSignInApi.getSignInIntent (...)
        if (requestCode == RC_SIGN_IN) {
            // шкала
            pdialog = ProgressDialog.show(this, "", getString(R.string.sign_load));
            // The progress dialog shown just above must be dismissed on each branch: here on
            // failure, and later in the Firebase or server callbacks on the success path.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Вход в Google выполнен успешно, сделайте первую проверку подлинности в Firebase.
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                // вход не выполнен, показать подробности
                pdialog.dismiss();
                onToast(getString(R.string.tst_err_connection));
                Log.e(TAG, "Google Sign In failed.");
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Не удалось подключиться к Google Play Services.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGooogle:" + acct.getId());
        // The ID token exists because onCreate asked for it with requestIdToken; no access token
        // is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        Application.mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());
                            pdialog.dismiss();
                            Toast.makeText(SignInActivity.this, R.string.err_sign, Toast.LENGTH_SHORT).show();
                        } else {
                            // getAuth_Info reads the uid and email from this user, so it has to be
                            // stored before that call.
                            Application.mFirebaseUser = Application.mFirebaseAuth.getCurrentUser();
                            getAuth_Info(1);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each click also launches one extra icon animation, besides the timer's.
        AnimationLike();
        int i = v.getId();
        if (i == R.id.sign_in_button) {
            signIn();
        }
    }

    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The picker's result comes back through onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Performs the server GET off the main thread and, in onPostExecute on the UI thread, turns
     * the JSON reply into a toast, a dialog or navigation.
     */
    private static class AuthRequestTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... uri) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(uri[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

                // Any status other than 200 yields null, which onPostExecute then fails to parse
                // and handles in its catch branch.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                // Returns the response body as text.
                return Application.readStream(in);

            } catch (Exception e) {
                Log.e(TAG, "getAuth . doInBackground . " + e.toString());
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(String jsonResult) {
            // Dismissed before parsing, so the spinner closes whether the reply is good or not.
            pdialog.dismiss();
            try {
                JSONObject jso = new JSONObject(jsonResult);
                // проверить результат
                if (!jso.toString().contains("result") || jso.getInt("result") == 0) {
                    String s;
                    if (type_check == 2){
                        flag_check_code = true;
                        s = context.getString(R.string.Error_promo_code);
                    }
                    else
                        s = context.getString(R.string.tst_pay_err_transact);
                    onToast(s);
                } else {
                    // Example: {"result":2,"bal":50} sets bal to 50 and then opens the promo
                    // dialog for a new user.
                    if (jso.toString().contains("bal"))
                        bal = jso.getInt("bal");
                    // result 2 marks a new user; any other non-zero result signals success for the
                    // current type_check.
                    if (jso.getInt("result") == 2)
                        // new user: offer to enter a promo code
                        Dialog_for_NewUser();
                    else
                        if (type_check == 2) {
                            // A successful promo check closes the promo dialog and shows the
                            // welcome dialog with the updated balance.
                            promoDialog.dismiss();
                            Dialog_true(bal);
                        } else {
                            Intent intent3 = new Intent(context, MainActivity.class);
                            context.startActivity(intent3);
                        }
                }
            } catch (Exception e) {
                Log.e(TAG, "getAllVideo . onPostExecute . " + e.toString());
                flag_check_code = true;
                onToast(context.getString(R.string.tst_err_connection));
            }
        }
    }

    /**
     * Builds the JSON request (API version, "auth" or "checkPromocode", Firebase uid and email,
     * plus the promo code for type 2), encrypts it with Application.sKey, URL-encodes it into the
     * s parameter and runs AuthRequestTask.
     */
    private static void getAuth_Info(int typ) {
        // Stored before sending so the async reply handler knows which flow started the request.
        type_check = typ;
        try {
            JSONObject js_getAuth = new JSONObject();
            js_getAuth.put("v", Application.API);
            js_getAuth.put("typ", typ == 1 ? "auth" : "checkPromocode");
            js_getAuth.put("user_id", Application.mFirebaseUser.getUid());
            js_getAuth.put("user_email", Application.mFirebaseUser.getEmail());
            if (typ == 2)
                js_getAuth.put("promo_code", promo_code);
            new AuthRequestTask().execute(Application.urlSite + "?s=" + URLEncoder.encode(CipherUtil.encrypt(js_getAuth.toString(), Application.sKey), "UTF-8"));
        } catch (Exception e) {
            // Any failure while building or starting the request is only logged, and no task runs.
            Log.e(TAG, "allVideo: " + e.toString());
        }
    }

    /**
     * Static so the AsyncTask can use it; shows a short toast centred on the screen through the
     * static context.
     */
    public static void onToast(String messageToast) {
        Toast toast = Toast.makeText(context, messageToast, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
