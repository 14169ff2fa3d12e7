/*
 * Runs the account sign-in flow in one activity that swaps a fragment per numeric step into a
 * single container. initData picks the first step from the launching intent, and the public
 * showStep moves the flow on: it fetches a lazily built, cached fragment for the step, replaces
 * the container with an animated transaction and updates the title. The back key and the title bar
 * back button both ask currentFragment first. finishWithResult records the token through
 * LoginManager and, when the activity was started for a result, returns the launching extras
 * before closing.
 */
package com.galtenor.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.galtenor.user.account.controls.LoadingDialog;
import com.calsatra.android.ui3.BaseActivity;
import com.calsatra.android.base.BaseFragment;
import com.calsatra.android.manager.LoginManager;
import com.calsatra.android.presenter.LoginPresenter;

public class ActivityLogin extends BaseActivity<LoginPresenter> {
    private ImageView backButton;
    private TextView titleView;
    private FrameLayout fragmentContainer;

    /**
     * One cached fragment per step number, created on first use by the matching getFragmentSlot
     * method and reused for the activity's lifetime, so revisiting a step shows the same instance.
     */
    private BaseFragment fragmentSlot1;
    private BaseFragment fragmentSlot2;
    private BaseFragment fragmentSlot10;
    private BaseFragment fragmentSlot11;
    private BaseFragment fragmentSlot20;
    private BaseFragment fragmentSlot21;
    private BaseFragment fragmentSlot22;
    private BaseFragment fragmentSlot30;
    private BaseFragment fragmentSlot31;

    private LoadingDialog loadingDialog;
    /**
     * Read only on the default entrance; entrance 2 leaves it false, so that path never sets a
     * result.
     */
    private boolean forResult = false;//用于标记startActivityForResult
    /**
     * Kept only when forResult is true and handed back unchanged in the result intent by
     * finishWithResult.
     */
    private Bundle intentExtras;
    private int enterAnim, exitAnim, popEnterAnim, popExitAnim;

    /**
     * Null until the first successful showStep; both back handlers do nothing special while it is
     * null.
     */
    private BaseFragment currentFragment;

    /**
     * Set from KEY_ACCOUNT when the activity opens on entrance 2, and readable through getAccount.
     */
    private String account;

    @Override
    protected int getLayoutId() {
        return LayoutRes.account_activity_login;
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        if (getIntent() == null) {
            finish();
        }
        // KEY_ENTRANCE defaults to 1, so only an explicit 2 opens the forgot-password step (2)
        // with the passed account; any other value, e.g. 1 or 5, opens step 1 and honours
        // KEY_FOR_RESULT.
        if (intent.getIntExtra("KEY_ENTRANCE", 1) == 2) {
            setAccount(getIntent().getStringExtra("KEY_ACCOUNT"));
            // Passes isBack false so the forward enter/exit animations are used.
            showStep(2, null, false);
        } else {
            forResult = intent.getBooleanExtra("KEY_FOR_RESULT" ,false);
            if (forResult) {
                intentExtras = intent.getExtras();
            }
            showStep(1, null, false);
        }
    }

    @Override
    protected void initView() {
        backButton = findViewById(IdRes.back);
        titleView = findViewById(IdRes.title);
        fragmentContainer = findViewById(IdRes.fragment_container);

        backButton.setOnClickListener(this);
        findViewById(IdRes.title_bar);
    }

    @Override
    protected void initAnimation() {
        // These ids feed showStep: enter/exit for forward steps, pop_enter/pop_exit when isBack is
        // true.
        enterAnim = AnimRes.enter;
        exitAnim = AnimRes.exit;
        popEnterAnim = AnimRes.pop_enter;
        popExitAnim = AnimRes.pop_exit;
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release happens after the superclass teardown, once per destroyed activity.
        AccountHelper.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先交给当前页面处理
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment != null) {
            if (currentFragment.canGoBack()) {
                if (!currentFragment.handleBackPressed()){
                    return super.onKeyDown(keyCode, event);
                }
                return true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The title bar back button is left to the current fragment; when it can go back but does not
     * handle the press, the activity finishes, as with the back key.
     */
    @Override
    public void singleClick(View v) {
        if (v.getId() == backButton.getId()) {
            if (currentFragment == null) {
                return;
            }
            // When the fragment reports it cannot go back, the click is ignored and the activity
            // stays open.
            if (currentFragment.canGoBack()) {
                if (currentFragment.handleBackPressed()) {
                    return;
                }
                finish();
            }
        }
    }

    public void showStep(int step, Bundle bundle, boolean isBack) {
        // Unknown steps give a null fragment and skip the transaction; the title still changes if
        // getTitleForStep knows the step, as with 43, which has a title but no fragment.
        BaseFragment target = getFragmentForStep(step);
        String title = getTitleForStep(step);

        if (target != null) {
            try {
                // The cached fragment gets this bundle on every visit, so arguments from an
                // earlier visit are replaced by the new ones.
                target.setArguments(bundle);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                // isBack only picks the animation pair; the transaction is a replace either way
                // and is not added to the back stack.
                if (isBack) {
                    ft.setCustomAnimations(popEnterAnim, popExitAnim);
                } else {
                    ft.setCustomAnimations(enterAnim, exitAnim);
                }

                ft.replace(fragmentContainer.getId(), target);
                ft.commit();
                // Assigned only once the transaction is committed, so a failed commit keeps the
                // previous fragment and title.
                currentFragment = target;
            } catch (IllegalStateException e) {
                // IllegalStateException can come from setArguments or commit, for example once the
                // activity has saved its state; returning here also leaves the title untouched.
                e.printStackTrace();
                return;
            }
        }

        // A null or empty title keeps whatever title is already shown.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    private String getTitleForStep(int step) {
        String title = null;
        // Several steps share a title: 20, 21 and 22 show the login title, 30 and 31 the
        // verify-code title, and 1 and 43 the input-phone title; any other step returns null.
        switch (step) {
            case 1:
                title = getString(StringRes.title_input_phone);
                break;
            case 20:
                title = getString(StringRes.title_login);
                break;
            case 21:
                title = getString(StringRes.title_login);
                break;
            case 22:
                title = getString(StringRes.title_login);
                break;
            case 10:
                title = getString(StringRes.title_register);
                break;
            case 11:
                title = getString(StringRes.title_set_password);
                break;
            case 2:
                title = getString(StringRes.title_forget_password);
                break;
            case 30:
                title = getString(StringRes.title_verify_code);
                break;
            case 31:
                title = getString(StringRes.title_verify_code);
                break;
            case 43:
                title = getString(StringRes.title_input_phone);
                break;
        }
        return title;
    }


    /**
     * Covers steps 1, 2, 10, 11, 20, 21, 22, 30 and 31; every other value returns null, which
     * showStep treats as no fragment change.
     */
    private BaseFragment getFragmentForStep(int step) {
        BaseFragment target;
        switch (step) {
            case 1:
                target = getFragmentSlot1();
                break;
            case 2:
                target = getFragmentSlot2();
                break;
            case 10:
                target = getFragmentSlot10();
                break;
            case 11:
                target = getFragmentSlot11();
                break;
            case 20:
                target = getFragmentSlot20();
                break;
            case 21:
                target = getFragmentSlot21();
                break;
            case 22:
                target = getFragmentSlot22();
                break;
            case 30:
                target = getFragmentSlot30();
                break;
            case 31:
                target = getFragmentSlot31();
                break;
            default:
                target = null;
        }

        return target;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    /**
     * 关闭activity，forResult时带回结果
     */
    public void finishWithResult(String name, String pic, String token) {
        // The token is recorded before finishing, whether or not a result is returned.
        LoginManager.getInstance().onLoginSuccess(context, token);
        if (forResult) {
            Intent intent = new Intent();
            if (intentExtras != null) {
                // The caller gets back the extras it launched with, so it can match the result to
                // its own request.
                intent.putExtras(intentExtras);
            }
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    public void showLoadingDialog() {
        // The dialog is built once on first use and reused for later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showLoading(getString(StringRes.loading));
    }

    public void dismissLoadingDialog() {
        // Safe to call when the dialog was never shown: a null or hidden dialog is left alone.
        if (loadingDialog != null && loadingDialog.isShowingDialog()) {
            loadingDialog.dismiss();
        }
    }

    private BaseFragment getFragmentSlot1() {
        if (fragmentSlot1 == null) {
            fragmentSlot1 = new com.calsatra.android.phone.InputPhoneFragment();
        }

        return fragmentSlot1;
    }

    private BaseFragment getFragmentSlot2() {
        if (fragmentSlot2 == null) {
            fragmentSlot2 = new com.calsatra.android.phone.ForgetPwdPhoneFragment();
        }
        return fragmentSlot2;
    }

    private BaseFragment getFragmentSlot10() {
        if (fragmentSlot10 == null) {
            fragmentSlot10 = new com.calsatra.android.register.RegisterFragment();
        }
        return fragmentSlot10;
    }

    private BaseFragment getFragmentSlot11() {
        if (fragmentSlot11 == null) {
            fragmentSlot11 = new com.calsatra.android.verify.SetPasswordFragment();
        }
        return fragmentSlot11;
    }

    private BaseFragment getFragmentSlot20() {
        if (fragmentSlot20 == null) {
            fragmentSlot20 = new com.calsatra.android.login.PasswordLoginFragment();
        }
        return fragmentSlot20;
    }

    private BaseFragment getFragmentSlot21() {
        if (fragmentSlot21 == null) {
            fragmentSlot21 = new com.calsatra.android.login.AccountLoginFragment();
        }
        return fragmentSlot21;
    }

    private BaseFragment getFragmentSlot22() {
        if (fragmentSlot22 == null) {
            fragmentSlot22 = new com.calsatra.android.login.BindEmailFragment();
        }
        return fragmentSlot22;
    }

    private BaseFragment getFragmentSlot30() {
        if (fragmentSlot30 == null) {
            fragmentSlot30 = new com.calsatra.android.verify.VerifyCodeFragment();
        }
        return fragmentSlot30;
    }

    private BaseFragment getFragmentSlot31() {
        if (fragmentSlot31 == null) {
            fragmentSlot31 = new com.calsatra.android.verify.ForgetPwdVerifyCodeFragment();
        }
        return fragmentSlot31;
    }
}
