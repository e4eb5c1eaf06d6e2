/*
 * Loads profile data for one account and signals completion through the overridable onDataLoaded
 * hook. loadAccountInfo branches on accountType, which holds an AccountType ordinal. An unknown
 * type is resolved from the user-detail response and rewritten to the USER or DOCTOR ordinal. A
 * user triggers one user-detail request. A doctor triggers a doctor-detail request whose result
 * also goes to the DocDetailListener. The three click listeners are only stored here, in protected
 * fields.
 */
package com.oblerio.yixin.core.component;

import android.app.Activity;
import android.view.View;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.UserDetailInfo;

public class AccountDetailLoader {

    protected Activity activity;
    protected String accountId;
    /**
     * Compared against AccountType ordinals, so reordering that enum changes which branch
     * loadAccountInfo takes. The UNKNOWN branch overwrites this value once the type is resolved.
     */
    protected int accountType;

    protected View.OnClickListener signingProtocolClickListener;
    protected View.OnClickListener headImgClickListener;
    protected View.OnClickListener titleBarSrCodeClickListener;

    /**
     * Receives doctor details only when the loaded account differs from the signed-in account. It
     * is invoked without a null check, so it must be set before a doctor account is loaded.
     */
    protected DocDetailListener docDetailListener;

    public void setTitleBarSrCodeClickListener(View.OnClickListener listener) {
        this.titleBarSrCodeClickListener = listener;
    }

    public void setHeadImgClickListener(View.OnClickListener listener) {
        this.headImgClickListener = listener;
    }

    public void setSigningProtocolClickListener(View.OnClickListener listener) {
        this.signingProtocolClickListener = listener;
    }

    public AccountDetailLoader(Activity activity, String accountId, int accountType) {
        this.activity = activity;
        this.accountId = accountId;
        this.accountType = accountType;
    }

    public interface DocDetailListener {
        void onDocDetailLoaded(DocDetailInfo info);
    }

    public void setGetDocDetailInfoListener(DocDetailListener listener) {
        this.docDetailListener = listener;
    }

    /**
     * Issues one asynchronous request chosen by accountType and returns at once; results arrive in
     * the callbacks below. Any ordinal other than the three handled ones issues no request and
     * never reaches onDataLoaded.
     */
    public void loadAccountInfo() {
        if (AccountType.UNKNOWN.ordinal() == accountType) {
            BusinessLogic.loadUserDetailInfo(accountId, new ResultCallback<UserDetailInfo>() {
                @Override
                public void onSuccess(UserDetailInfo result) {
                    onUserDetailLoaded(result);
                }

                // On failure the type stays unknown and onDataLoaded is not called.
                @Override
                public void onFail(int errorCode, String errorMsg) {
                }

                public void onUserDetailLoaded(UserDetailInfo info) {
                    if (info != null) {
                        // Basic info that matches neither check leaves accountType unknown and
                        // skips onDataLoaded. After resolution, a later loadAccountInfo call takes
                        // the USER or DOCTOR branch; this pass does not fetch doctor details.
                        if (AccountType.isUser(info.getBasicInfo())) {
                            accountType = AccountType.USER.ordinal();
                            onDataLoaded();
                        } else if (AccountType.isDoctor(info.getBasicInfo())) {
                            accountType = AccountType.DOCTOR.ordinal();
                            onDataLoaded();
                        }
                    }
                }
            });
        } else if (AccountType.USER.ordinal() == accountType) {
            BusinessLogic.loadUserDetailInfo(accountId, new ResultCallback<UserDetailInfo>() {
                @Override
                public void onSuccess(UserDetailInfo result) {
                    onUserDetailLoaded(result);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    // Failure still reaches onDataLoaded, so the hook runs whether or not data
                    // arrived. The loaded user detail itself is not kept by this class.
                    onDataLoaded();
                }

                public void onUserDetailLoaded(UserDetailInfo info) {
                    onDataLoaded();
                }
            });
        } else if (AccountType.DOCTOR.ordinal() == accountType) {
            BusinessLogic.fetchDocDetailInfo(accountId, new ResultCallback<DocDetailInfo>() {
                @Override
                public void onSuccess(DocDetailInfo result) {
                    onDocDetailInfoLoaded(result);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    onDataLoaded();
                }

                public void onDocDetailInfoLoaded(DocDetailInfo info) {
                    // onDataLoaded runs before the listener, so the hook cannot see this info. The
                    // comparison with the SessionStore account id keeps a doctor viewing their own
                    // profile from receiving the callback.
                    onDataLoaded();
                    if (!SessionStore.getAccountId(activity).equals(accountId)) {
                        docDetailListener.onDocDetailLoaded(info);
                    }
                }
            });
        }
    }

    /**
     * Empty by default; it is the single completion point for the USER and DOCTOR branches and for
     * a resolved UNKNOWN.
     */
    protected void onDataLoaded() {
    }

}
