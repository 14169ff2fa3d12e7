/*
 * Maps 13 account layouts to their binding classes for the data binding library. The static block
 * fills two lookups: layout resource id to a local case number, and root view tag to layout
 * resource id. getDataBinder resolves the layout through the first lookup, checks the root view
 * tag and builds the matching binding, while getLayoutId answers tag queries through the second.
 * Layouts outside this set give null or 0, leaving them to the mapper listed by
 * collectDependencies.
 */
package com.galtenor.user.account;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calsatra.android.databinding.AccountActivityDestoryBindingImpl;
import com.calsatra.android.databinding.AccountFragmentInputAccountBakBindingImpl;
import com.calsatra.android.databinding.AccountFragmentInputAccountBindingImpl;
import com.calsatra.android.databinding.AccountFragmentLoginVipBindingImpl;
import com.calsatra.android.databinding.AccountFragmentLoginWithCodeBindingImpl;
import com.calsatra.android.databinding.AccountFragmentLoginWithPwdBindingImpl;
import com.calsatra.android.databinding.AccountFragmentRegisterBindingImpl;
import com.calsatra.android.databinding.AccountFragmentResetPasswordBindingImpl;
import com.calsatra.android.databinding.AccountFragmentResetPwdNewPwdBindingImpl;
import com.calsatra.android.databinding.AccountFragmentResetPwdVerifyCodeBindingImpl;
import com.calsatra.android.databinding.AccountFragmentSetPasswordBindingImpl;
import com.calsatra.android.databinding.AccountLayoutLoginAccountBindingImpl;
import com.calsatra.android.databinding.AccountLayoutPasswordInputBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local case numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * always means the layout is not one of these 13.
   */
  private static final int LAYOUT_ACCOUNTACTIVITYDESTORY = 1;

  private static final int LAYOUT_ACCOUNTFRAGMENTINPUTACCOUNT = 2;

  private static final int LAYOUT_ACCOUNTFRAGMENTINPUTACCOUNTBAK = 3;

  private static final int LAYOUT_ACCOUNTFRAGMENTLOGINVIP = 4;

  private static final int LAYOUT_ACCOUNTFRAGMENTLOGINWITHCODE = 5;

  private static final int LAYOUT_ACCOUNTFRAGMENTLOGINWITHPWD = 6;

  private static final int LAYOUT_ACCOUNTFRAGMENTREGISTER = 7;

  private static final int LAYOUT_ACCOUNTFRAGMENTRESETPASSWORD = 8;

  private static final int LAYOUT_ACCOUNTFRAGMENTRESETPWDNEWPWD = 9;

  private static final int LAYOUT_ACCOUNTFRAGMENTRESETPWDVERIFYCODE = 10;

  private static final int LAYOUT_ACCOUNTFRAGMENTSETPASSWORD = 11;

  private static final int LAYOUT_ACCOUNTLAYOUTLOGINACCOUNT = 12;

  private static final int LAYOUT_ACCOUNTLAYOUTPASSWORDINPUT = 13;

  // Maps layout resource ids to the cases handled in getDataBinder.
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  // Maps root view tags to layout resource ids for getLayoutId.
  private static final HashMap<String, Integer> INTERNAL_TAG_LOOKUP = new HashMap<String, Integer>(13);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.account_activity_destory, LAYOUT_ACCOUNTACTIVITYDESTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.account_fragment_input_account, LAYOUT_ACCOUNTFRAGMENTINPUTACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.account_fragment_input_account_bak, LAYOUT_ACCOUNTFRAGMENTINPUTACCOUNTBAK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.account_fragment_login_vip, LAYOUT_ACCOUNTFRAGMENTLOGINVIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.account_fragment_login_with_code, LAYOUT_ACCOUNTFRAGMENTLOGINWITHCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.account_fragment_login_with_pwd, LAYOUT_ACCOUNTFRAGMENTLOGINWITHPWD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.account_fragment_register, LAYOUT_ACCOUNTFRAGMENTREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.account_fragment_reset_password, LAYOUT_ACCOUNTFRAGMENTRESETPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.account_fragment_reset_pwd_new_pwd, LAYOUT_ACCOUNTFRAGMENTRESETPWDNEWPWD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.account_fragment_reset_pwd_verify_code, LAYOUT_ACCOUNTFRAGMENTRESETPWDVERIFYCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.account_fragment_set_password, LAYOUT_ACCOUNTFRAGMENTSETPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.account_layout_login_account, LAYOUT_ACCOUNTLAYOUTLOGINACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutRes.account_layout_password_input, LAYOUT_ACCOUNTLAYOUTPASSWORDINPUT);
    // Each tag is the string the root view must carry for its layout; getDataBinder compares
    // against the same strings.
    INTERNAL_TAG_LOOKUP.put("layout/account_activity_destory_0", LayoutRes.account_activity_destory);
    INTERNAL_TAG_LOOKUP.put("layout/account_fragment_input_account_0", LayoutRes.account_fragment_input_account);
    INTERNAL_TAG_LOOKUP.put("layout/account_fragment_input_account_bak_0", LayoutRes.account_fragment_input_account_bak);
    INTERNAL_TAG_LOOKUP.put("layout/account_fragment_login_vip_0", LayoutRes.account_fragment_login_vip);
    INTERNAL_TAG_LOOKUP.put("layout/account_fragment_login_with_code_0", LayoutRes.account_fragment_login_with_code);
    INTERNAL_TAG_LOOKUP.put("layout/account_fragment_login_with_pwd_0", LayoutRes.account_fragment_login_with_pwd);
    INTERNAL_TAG_LOOKUP.put("layout/account_fragment_register_0", LayoutRes.account_fragment_register);
    INTERNAL_TAG_LOOKUP.put("layout/account_fragment_reset_password_0", LayoutRes.account_fragment_reset_password);
    INTERNAL_TAG_LOOKUP.put("layout/account_fragment_reset_pwd_new_pwd_0", LayoutRes.account_fragment_reset_pwd_new_pwd);
    INTERNAL_TAG_LOOKUP.put("layout/account_fragment_reset_pwd_verify_code_0", LayoutRes.account_fragment_reset_pwd_verify_code);
    INTERNAL_TAG_LOOKUP.put("layout/account_fragment_set_password_0", LayoutRes.account_fragment_set_password);
    INTERNAL_TAG_LOOKUP.put("layout/account_layout_login_account_0", LayoutRes.account_layout_login_account);
    INTERNAL_TAG_LOOKUP.put("layout/account_layout_password_input_0", LayoutRes.account_layout_password_input);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Holds a single mapper, from the data binding base adapters library.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: LayoutRes.account_fragment_register looks up to 7, and a root tag of
    // "layout/account_fragment_register_0" then yields an AccountFragmentRegisterBindingImpl; an
    // unknown layout id looks up to 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag fails with RuntimeException instead of returning
      // null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACCOUNTACTIVITYDESTORY: {
          // The tag must match exactly; a known layout with any other tag throws
          // IllegalArgumentException naming the layout and the tag received.
          if ("layout/account_activity_destory_0".equals(tag)) {
            return new AccountActivityDestoryBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_activity_destory is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTFRAGMENTINPUTACCOUNT: {
          if ("layout/account_fragment_input_account_0".equals(tag)) {
            return new AccountFragmentInputAccountBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_input_account is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTFRAGMENTINPUTACCOUNTBAK: {
          if ("layout/account_fragment_input_account_bak_0".equals(tag)) {
            return new AccountFragmentInputAccountBakBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_input_account_bak is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTFRAGMENTLOGINVIP: {
          if ("layout/account_fragment_login_vip_0".equals(tag)) {
            return new AccountFragmentLoginVipBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_login_vip is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTFRAGMENTLOGINWITHCODE: {
          if ("layout/account_fragment_login_with_code_0".equals(tag)) {
            return new AccountFragmentLoginWithCodeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_login_with_code is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTFRAGMENTLOGINWITHPWD: {
          if ("layout/account_fragment_login_with_pwd_0".equals(tag)) {
            return new AccountFragmentLoginWithPwdBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_login_with_pwd is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTFRAGMENTREGISTER: {
          if ("layout/account_fragment_register_0".equals(tag)) {
            return new AccountFragmentRegisterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_register is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTFRAGMENTRESETPASSWORD: {
          if ("layout/account_fragment_reset_password_0".equals(tag)) {
            return new AccountFragmentResetPasswordBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_reset_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTFRAGMENTRESETPWDNEWPWD: {
          if ("layout/account_fragment_reset_pwd_new_pwd_0".equals(tag)) {
            return new AccountFragmentResetPwdNewPwdBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_reset_pwd_new_pwd is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTFRAGMENTRESETPWDVERIFYCODE: {
          if ("layout/account_fragment_reset_pwd_verify_code_0".equals(tag)) {
            return new AccountFragmentResetPwdVerifyCodeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_reset_pwd_verify_code is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTFRAGMENTSETPASSWORD: {
          if ("layout/account_fragment_set_password_0".equals(tag)) {
            return new AccountFragmentSetPasswordBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_set_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTLAYOUTLOGINACCOUNT: {
          if ("layout/account_layout_login_account_0".equals(tag)) {
            return new AccountLayoutLoginAccountBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_layout_login_account is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTLAYOUTPASSWORDINPUT: {
          if ("layout/account_layout_password_input_0".equals(tag)) {
            return new AccountLayoutPasswordInputBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_layout_password_input is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids not in INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; a known layout with an untagged first view throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // No layout here has a multi-view case, so every call that does not throw returns null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, e.g. "layout/other_0" returns 0, while
    // "layout/account_fragment_register_0" returns LayoutRes.account_fragment_register.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = INTERNAL_TAG_LOOKUP.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  // Binding ids are left to the dependencies from collectDependencies.
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
