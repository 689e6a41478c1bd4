/*
 * Shows a one-to-one chat: a ChildChatFragment is hosted in a child container and receives this
 * host's permission results, activity results and readiness signal. The title is the peer's name,
 * taken from the UserInfoLoader cache or loaded when absent. A second, separate fetch refreshes
 * the cache and the chat's user info. The options menu opens the peer's profile, toggles the
 * blacklist or files a report. Blacklist results are shown as toasts on the UI thread and passed
 * on to the chat fragment.
 */
package com.dorrono.magicbox.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.zalneno.magicbox.R;
import com.dorrono.libs.chatlib.user.UserInfoLoader;
import com.dorrono.libs.chatlib.helper.BlackListManager;
import com.dorrono.libs.chatlib.ui.ChatFragment;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.view.menu.MenuDialog;
import com.dorrono.libs.magicbaselib.utils.view.menu.MenuItem;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;
import com.dorrono.magicbox.comment.ReportDialogHelper;
import com.dorrono.magicbox.fragment.ChildChatFragment;

import java.util.ArrayList;

import me.tangye.utils.async.resolver.DirectResolver;

public class VChatFragment extends BaseFragment implements View.OnClickListener, ChatFragment.ChatFragmentListener {

	private ChatFragment chatFragment;
	private MagicTitleBar titleBar;
	private Bundle arguments;
	/**
	 * The raw id from the arguments; blacklist calls use this form.
	 */
	protected String peerUserId;
	/**
	 * peerUserId converted by UserInfoLoader.toUserId; used for the cache, the profile page and
	 * reports.
	 */
	protected String chatId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayoutRes(R.layout.fragment_magicchat);
		delegate.setStatusBarDarkIcon(true);
		delegate.setTitleBarVisible(true);
		titleBar = delegate.getTitleBar();
		titleBar.setFlags(MagicTitleBar.FLAG_BACK | MagicTitleBar.FLAG_TITLE_CENTERED | MagicTitleBar.FLAG_OPTIONS);
		titleBar.setOptions(MagicTitleBar.TitleBarOption.createMoreOption(), this);
		// Kept so the same bundle can be handed to the child chat fragment in onViewCreated.
		arguments = getArguments();
		peerUserId = arguments.getString("userId");
		chatId = UserInfoLoader.toUserId(peerUserId);
		// A cached user sets the title at once. Otherwise an async load caches the result; a null
		// user blanks the title, and a failure leaves it unchanged.
		if (UserInfoLoader.getCachedUser(chatId) != null) {
			if (!TextUtils.isEmpty(UserInfoLoader.getCachedUser(chatId).getName())){
				titleBar.setTitle(UserInfoLoader.getCachedUser(chatId).getName());
			}
		} else {
			UserInfoLoader.loadUser(chatId).then(new DirectResolver<UserProfile, Void>() {
				@Override
				public Void resolve(UserProfile user) {
					if (user != null) {
						UserInfoLoader.cacheUser(chatId, user);
						if (!TextUtils.isEmpty(user.getName())) {
							titleBar.setTitle(user.getName());
						}
					} else {
						titleBar.setTitle("");
					}
					return null;
				}

				@Override
				public Void reject(Exception e) {
					return null;
				}
			});
		}
		// refresh the cached user info and redraw the chat with it
		UserInfoLoader.fetchUser(chatId).then(new DirectResolver<UserProfile, Void>() {
			@Override
			public Void resolve(UserProfile user) {
				// This fetch runs whether or not the user was cached, so a cached name can be
				// replaced when it returns.
				if (user != null) {
					UserInfoLoader.cacheUser(chatId, user);
					if (chatFragment != null) {
						chatFragment.refreshUserInfo();
					}
					if (!TextUtils.isEmpty(user.getName())) {
						titleBar.setTitle(user.getName());
					}
				}
				return null;
			}

			@Override
			public Void reject(Exception e) {
				return null;
			}
		});
		delegate.setPageName("Chatting");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		chatFragment = new ChildChatFragment();
		chatFragment.setArguments(arguments);
		chatFragment.setChatListener(this);
		transaction.add(R.id.fragment_chat_container, chatFragment);
		transaction.commit();
		// Running pending transactions now attaches the child before onViewCreated returns.
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.remove(chatFragment);
		// commitAllowingStateLoss lets the removal go through even if the host's state has already
		// been saved.
		transaction.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
		chatFragment.setChatListener(null);
		chatFragment = null;
	}

	/**
	 * Has no effect while no child chat fragment exists.
	 */
	public void updateChatArguments(Bundle bundle) {
		if (chatFragment != null) {
			chatFragment.updateArguments(bundle);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (chatFragment != null) {
			chatFragment.handlePermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onClick(View v) {
		// The item order must match the indices in OptionsListener: 0 is the profile, 1 the
		// blacklist toggle labelled by its current state, and 2 the report.
		if (v.getId() == R.id.fragment_title_options) {
			ArrayList<MenuItem> items = new ArrayList<>();
			items.add(new MenuItem("查看个人主页", Color.BLACK));
			items.add(new MenuItem(BlackListManager.isBlackListed(peerUserId) ? "移出黑名单" : "加入黑名单", Color.BLACK));
			items.add(new MenuItem("举报", Color.BLACK));
			MenuDialog dialog = MenuDialog.create(getActivity(), items, new OptionsListener());
			dialog.show();
		}
	}

	@Override
	public void onAvatarLongClick(String userId) {

	}

	@Override
	public void onAvatarClick(String userId) {
		// The avatar id is converted the same way as the peer id before the profile opens.
		openUserProfile(UserInfoLoader.toUserId(userId));
	}

	@Override
	public boolean onMessageClick(EMMessage message) {
		return false;
	}

	@Override
	public void onMessageLongClick(EMMessage message) {
	}

	@Override
	public boolean onMenuItemClick(int which, View anchor) {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (chatFragment != null) {
			chatFragment.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void notifyReady() {
		// The child is told the host is ready before super runs.
		if (chatFragment != null) {
			chatFragment.onHostReady();
		}
		super.notifyReady();
	}

	class OptionsListener implements MenuDialog.MenuListener {

		@Override
		public void onItemClick(int item) {
			// The indices follow the order in which onClick adds the items.
			if (item == 0) {
				openUserProfile(chatId);
			} else if (item == 1) {
				// The blacklist is checked again here, so the action matches the current state
				// rather than the label shown.
				if (BlackListManager.isBlackListed(peerUserId)) {
					removeFromBlacklist();
				} else {
					addToBlacklist();
				}
			} else if (item == 2) {
				new ReportDialogHelper(delegate, chatId, VChatFragment.class.getSimpleName(), 2, false).showReportMenu();
			}
		}

		@Override
		public void onDismiss() {

		}
	}

	private void openUserProfile(String userId) {
		OthersUserInfoFragment fragment = new OthersUserInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		fragment.setArguments(bundle);
		delegate.startFragment(fragment);
	}

	private void removeFromBlacklist() {
		// The toast is skipped when the fragment has no activity, and it is posted through
		// runOnUiThread. The chat fragment's flag is updated directly on the callback's thread.
		BlackListManager.removeFromBlackList(getActivity(), peerUserId, new BlackListManager.BlackListCallback() {
			@Override
			public void onSuccess() {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CustomToast.makeText(getActivity(), getString(R.string.Move_out_blacklist_success)).show();
						}
					});
				}
				if (chatFragment != null) {
					chatFragment.setBlackListed(false);
				}
			}

			@Override
			public void onError() {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CustomToast.makeText(getActivity(), getString(R.string.Move_out_blacklist_failure))
									.setIcon(CustomToast.ICON_SAD).show();
						}
					});
				}
			}
		});
	}

	private void addToBlacklist() {
		// Mirrors removeFromBlacklist, with the success and failure texts for adding and the flag
		// set to true.
		BlackListManager.addToBlackList(getActivity(), peerUserId, new BlackListManager.BlackListCallback() {
			@Override
			public void onSuccess() {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CustomToast.makeText(getActivity(), getString(R.string.Move_into_blacklist_success)).show();
						}
					});
				}
				if (chatFragment != null) {
					chatFragment.setBlackListed(true);
				}
			}

			@Override
			public void onError() {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CustomToast.makeText(getActivity(), getString(R.string.Move_into_blacklist_failure))
									.setIcon(CustomToast.ICON_SAD).show();
						}
					});
				}
			}
		});
	}
}
