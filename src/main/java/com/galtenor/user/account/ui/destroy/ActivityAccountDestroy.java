/*
 * Runs the account-deletion confirmation screen. onCreate reads the rid and phone number from the
 * launching intent, builds the goodbye text with its reminder part in red, and hands the layout a
 * PhoneMaskHelper that supplies the masked phone and the confirm action. Confirming runs the
 * network, phone, verification-code and agreement checks in that order, then shows a loading
 * dialog and sends the built request URL through the presenter. The activity passes itself to the
 * presenter and implements DestroyResultListener; both callbacks close the dialog, and success
 * finishes the screen with RESULT_OK.
 */
package com.galtenor.user.account.ui.destroy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.galtenor.user.account.AccountActionHandler;
import com.galtenor.user.account.DestroyRequest;
import com.galtenor.user.account.DestroyResultListener;
import com.galtenor.user.account.DrawableRes;
import com.galtenor.user.account.LayoutRes;
import com.galtenor.user.account.StringRes;
import com.galtenor.user.account.controls.LoadingDialog;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.calsatra.android.util.NetworkUtils;
import com.calsatra.android.util.PhoneValidator;
import com.calsatra.android.util.ViewUtils;
import com.calsatra.android.verify.VerifyCodeProcessor;
import com.calsatra.android.databinding.DestroyAccountBinding;
import com.calsatra.android.presenter.AccountDestroyPresenter;

public class ActivityAccountDestroy extends AppCompatActivity implements DestroyResultListener {

    private Context context;
    private DestroyAccountBinding binding;
    private LoadingDialog loadingDialog;

    /**
     * Both fields stay at null and 0 if the intent is null or lacks the extras, so the phone check
     * later rejects an absent number.
     */
    private String phoneNumber;
    private int rid;

    private AccountActionHandler accountPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // 初始化 presenter 对象
        accountPresenter = new AccountDestroyPresenter(this);

        // 获取数据绑定对象
        binding = DataBindingUtil.setContentView(this, LayoutRes.activity_account_destroy);

        // 获取其他入参
        Intent intent = getIntent();
        if (intent != null) {
            rid = intent.getIntExtra("key_rid", 0);
            phoneNumber = intent.getStringExtra("key_phone_number");
        }

        // 设置对应文字
        String appName = getString(StringRes.app_name);
        // appName is passed twice, once for each of the format's two placeholders.
        String goodbyeStr = String.format(getString(StringRes.destroy_goodbye_format), appName, appName);
        String reminderStr = getString(StringRes.destroy_reminder);

        SpannableString span = new SpannableString(goodbyeStr);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        // indexOf gives -1 when the reminder text does not appear in the formatted string, and
        // then no colour is applied.
        int idx = goodbyeStr.indexOf(reminderStr);
        if (idx != -1) {
            // The span covers exactly the reminder substring; INCLUSIVE_EXCLUSIVE means text
            // inserted at its start turns red and text inserted at its end does not.
            span.setSpan(redSpan, idx, idx + reminderStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        binding.tvTips.setText(span);

        // 设置数据绑定变量
        binding.setPhoneMaskHelper(new PhoneMaskHelper().setPhone(phoneNumber));
        // The verification view gets the same phone number, which may be null if the intent lacked
        // it.
        binding.verifyCodeView.setPhoneNum(phoneNumber);
        binding.verifyCodeView.setProcessor(new VerifyCodeProcessor());

        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back icon behaves exactly like the system back key.
                onBackPressed();
            }
        });

        // 设置背景
        ViewUtils.setBackground(binding.rootLayout, context.getResources().getDrawable(DrawableRes.account_destroy_background));
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing extra shows the empty-number toast
     * before the format check runs.
     */
    private boolean checkPhoneNumber() {
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(ActivityAccountDestroy.this, StringRes.phone_number_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!PhoneValidator.isValid(phoneNumber)) {
            Toast.makeText(ActivityAccountDestroy.this, StringRes.phone_number_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private boolean checkNetwork() {
        if (!NetworkUtils.isConnected(ActivityAccountDestroy.this)) {
            Toast.makeText(ActivityAccountDestroy.this, StringRes.network_unavailable, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Each listed failure status shows its own toast, and any status other than 99 returns false;
     * unlisted values fail without a toast.
     */
    private boolean checkVerifyCode(VerifyCodeChecker checker) {
        switch (checker.getVerifyCodeStatus()) {
            // 99 表示验证码校验通过
            case 99:
                return true;
            case 1:
                Toast.makeText(ActivityAccountDestroy.this, StringRes.verify_code_empty, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(ActivityAccountDestroy.this, StringRes.verify_code_invalid, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(ActivityAccountDestroy.this, StringRes.verify_code_unrequested, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(ActivityAccountDestroy.this, StringRes.verify_code_expired, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(ActivityAccountDestroy.this, StringRes.verify_code_exceed_max_check, Toast.LENGTH_SHORT).show();
                break;
        }

        return false;
    }

    /**
     * Checks stop at the first failure, so an offline user sees only the network toast even if the
     * code and checkbox are also wrong.
     */
    private void attemptDestroy() {
        if (!checkNetwork()) return;
        if (!checkPhoneNumber()) return;
        if (!checkVerifyCode(binding.verifyCodeView)) return;

        if (!binding.cbAgreement.isChecked()) {
            Toast.makeText(ActivityAccountDestroy.this, StringRes.agreement_not_checked, Toast.LENGTH_SHORT).show();
            return;
        }

        requestDestroy();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        // The dialog is created once and reused on later attempts.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(ActivityAccountDestroy.this);
        }
        loadingDialog.showMessage(getString(StringRes.destroy_loading));
    }

    /**
     * The loading dialog is shown before sending so that either callback has something to dismiss;
     * the rid and the phone, sent as username, go into the URL built by DestroyRequest.
     */
    private void requestDestroy() {
        showLoading();
        DestroyRequest request = new DestroyRequest(ActivityAccountDestroy.this);
        request.setRid(rid);
        request.addParam("username", phoneNumber);
        String url = request.build();

        accountPresenter.send(url);
    }

    @Override
    public void onDestroySuccess() {
        dismissLoading();
        // RESULT_OK lets the launching screen tell a completed deletion apart from the user
        // backing out.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onDestroyFailed(int code) {
        dismissLoading();
        // Code 0 shows the plain failure text; any other code is appended to it, so code 1003
        // shows the failure text followed by 1003.
        if (code == 0) {
            Toast.makeText(ActivityAccountDestroy.this, StringRes.destroy_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ActivityAccountDestroy.this, getString(StringRes.destroy_failed) + code, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The class is an inner class, not a static one, so it can read the activity's resources and
     * call attemptDestroy.
     */
    public class PhoneMaskHelper {

        private String maskedPhone;

        PhoneMaskHelper setPhone(String phone) {
            // The number is masked first and then placed into the phone_number_format string; a
            // null phone yields the format with an empty value.
            maskedPhone = String.format(ActivityAccountDestroy.this.getResources().getString(StringRes.phone_number_format), maskPhone(phone));
            return this;
        }

        private String maskPhone(String phone) {
            if (phone == null) {
                return "";
            }
            // Each run of three, four and four digits keeps the outer groups, so 13812345678
            // becomes 138****5678; strings without such a run are returned unchanged.
            return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }

        /**
         * Runs the full check chain, and only sends the request if every check passes.
         */
        public void onConfirm() {
            attemptDestroy();
        }

        public String getMaskedPhone() {
            return maskedPhone;
        }
    }
}
