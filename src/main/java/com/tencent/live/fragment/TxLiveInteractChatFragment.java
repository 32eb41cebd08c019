/*
 * Runs the group chat of a live room. onCreateView inflates the layout, wires the input box, emoji
 * grid and message list, then reads the room, user and viewer ids from the arguments and joins the
 * IM group. After a join, a message listener filters incoming group messages by group id and by
 * prefix, turns text and image messages into entries of loadedMessageInfoList and refreshes the
 * ListView; whiteboard custom messages go to the host activity instead. Sent messages come back
 * through onSendMsg's callback into the same addMessageInfo path, where checkExist drops any entry
 * whose id is already listed. The emoji toggle keeps its mode in the toggle view's tag, and the
 * listener is removed only by exitGroup or removeAdvancedMsgListener.
 */
package com.tencent.live.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tencent_live_package.R;
import com.solnevik.activity.base.BaseLazyFragment;
import com.solnevik.union.utils.DrawableUtils;
import com.example.polyv_package.utils.ToastUtils;
import com.solnevik.view.dialog.TipsDialog;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.live.TXLivePlayActivity;
import com.tencent.live.adapter.CommonAdapter;
import com.tencent.live.adapter.CommonViewHolder;
import com.tencent.live.adapter.TxLiveCustomerFaceAdapter;
import com.tencent.live.bean.TxLiveMessageBean;
import com.tencent.live.bean.TxLiveMessageEntity;
import com.tencent.live.holder.TxLiveChatMessageHolder;
import com.tencent.live.util.KeyboardUtils;
import com.tencent.live.util.TxLiveChatMessageParser;

import java.util.ArrayList;
import java.util.List;

public class TxLiveInteractChatFragment extends BaseLazyFragment implements View.OnClickListener {

	/**
	 * Stored under the "roomId" argument key; joining, sending, filtering and quitting all use
	 * this id.
	 */
	private String chatGroupId;

	private String userId;

	/**
	 * Compared with each comma-separated entry of an incoming message's cloud custom data to mark
	 * messages that mention this viewer.
	 */
	private String viewerId;
	private ListView xlvmessagelist;

	private ImageView toggle_emoji_iv;

	private EditText input_et;

	private ViewGroup emoji_ly;

	private V2TIMAdvancedMsgListener v2TIMAdvancedMsgListener;
	private CommonAdapter adapter;
	/**
	 * Backing list of the message adapter; this class only appends to it, and checkExist scans it
	 * for duplicate ids.
	 */
	private List<TxLiveMessageEntity> loadedMessageInfoList = new ArrayList<>();

	/**
	 * Set true after a successful join or after error 10013; exitGroup quits the group only while
	 * this is true.
	 */
	private boolean isAddGroupSuc;
	/**
	 * The open nickname dialog, kept so that opening a new one first dismisses the previous one.
	 */
	private Dialog dialog;
	private V2TIMManager v2TIMManager;

	private View parentView;

	private TextWatcher inputTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * The group id goes in under the key "roomId", which initJoinTxLive reads back into
	 * chatGroupId.
	 */
	public static TxLiveInteractChatFragment newInstance(String chatGroupId, String userId, String viewerId) {
		Bundle args = new Bundle();
		args.putString("roomId", chatGroupId);
		args.putString("userId", userId);
		args.putString("viewerId", viewerId);
		TxLiveInteractChatFragment fragment = new TxLiveInteractChatFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Left empty: all setup runs from onCreateView instead.
	 */
	@Override
	protected void lazyLoad() {
	}

	/**
	 * Without arguments nothing is read or joined. The base fragment's upload view stays up until
	 * the join callback replaces it with the success view (initListener) or the failure view.
	 */
	private void initJoinTxLive() {
		Bundle args = getArguments();
		if (args != null) {
			userId = args.getString("userId");
			chatGroupId = args.getString("roomId");
			viewerId = args.getString("viewerId");

			if (getHostActivity() != null) {
				showUploadView(parentView);
				joinGroup();
			}
		}
	}

	private void initView() {
		input_et = parentView.findViewById(R.id.input_et);
		input_et.addTextChangedListener(inputTextWatcher);

		// the keyboard's send action posts the typed message
		input_et.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				postMsg();
				// Returning true consumes the send action, so the IME does not also run its
				// default handling.
				return true;
			}
			return false;
		});

		// touching the input field closes the emoji panel
		input_et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (emoji_ly != null && emoji_ly.getVisibility() == View.VISIBLE) {
						hideEmojiFaceLayout();
					}
				}
				// Returning false lets the EditText still handle the touch itself (focus, cursor),
				// after the emoji panel is closed.
				return false;
			}
		});

		toggle_emoji_iv = parentView.findViewById(R.id.toggle_emoji_iv);
		toggle_emoji_iv.setOnClickListener(this);

		emoji_ly = parentView.findViewById(R.id.emoji_ly);
		RecyclerView recyclerView = parentView.findViewById(R.id.emoji_rv);
		if (getHostActivity() != null) {
			TxLiveCustomerFaceAdapter mTxLiveCustomerFaceAdapter = new TxLiveCustomerFaceAdapter(getHostActivity());
			// emoji grid with 5 columns
			recyclerView.setLayoutManager(new GridLayoutManager(getHostActivity(), 5, GridLayoutManager.VERTICAL, false));
			mTxLiveCustomerFaceAdapter.setOnViewActionListener(new TxLiveCustomerFaceAdapter.OnViewActionListener() {
				@Override
				public void onEmojiViewClick(String text) {
					// A tapped emoji is sent right away as its own message; it is not inserted
					// into the input box.
					onSendMsg(text);
				}
			});
			recyclerView.setAdapter(mTxLiveCustomerFaceAdapter);
		}

		xlvmessagelist = parentView.findViewById(R.id.xlvmessagelist);
		adapter = getCommonAdapter();
		xlvmessagelist.setAdapter(adapter);
	}


	/**
	 * Each row bind creates a TxLiveChatMessageHolder for that entry; its nickname callback opens
	 * editNickDialog on the host activity.
	 */
	private CommonAdapter getCommonAdapter() {
		if (getHostActivity() == null) return null;
		return new CommonAdapter<TxLiveMessageEntity>(getHostActivity(), loadedMessageInfoList, R.layout.txlive_message_adapter_item) {
			@Override
			public void convert(CommonViewHolder holder, final TxLiveMessageEntity chatMessageData) {
				new TxLiveChatMessageHolder(getHostActivity(), holder, new TxLiveChatMessageHolder.EditNickCallBack() {
					@Override
					public void editCallBack() {
						if (getHostActivity() != null) {
							editNickDialog(getHostActivity());
						}
					}
				}).setChatMessageData(chatMessageData);

			}
		};
	}

	/**
	 * Sends only when joinGroup has set v2TIMManager; the result is true in every case, so postMsg
	 * clears the input whether or not a send was started.
	 */
	private boolean onSendMsg(String input_text) {
		if (v2TIMManager != null) {
			// outgoing messages carry the member message prefix
			String messageText = "setUnionMemberMsg:" + input_text;
			v2TIMManager.sendGroupTextMessage(messageText, chatGroupId,
					2, new V2TIMSendCallback<V2TIMMessage>() {
				@Override
				public void onSuccess(V2TIMMessage v2TIMMessage) {
					// The echoed message is parsed and listed like a received one; because it
					// carries its message id, a later arrival with the same id is dropped by
					// checkExist.
					TxLiveMessageBean messageInfo = TxLiveChatMessageParser.parseMessage(v2TIMMessage);
					if (messageInfo != null) {
						addMessageInfo(messageInfo);
					}
				}

				@Override
				public void onError(int code, String desc) {
					if (getHostActivity() != null) {
						// the user is not allowed to speak
						if (code == 20012 || code == 10017) {
							TipsDialog.showTipsDialog(activity, getHostActivity().getString(R.string.warm_prompt_message), getHostActivity().getString(R.string.txlive_forbiddenspeakmsg), getHostActivity().getString(R.string.confirm), new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							});
						}
					}
				}

				@Override
				public void onProgress(int progress) {

				}
			});
		}
		return true;
	}

	/**
	 * Null input and ids already in the list are ignored. Otherwise the bean is copied into an
	 * entity, typed as text, given its mention flag, appended and the list refreshed.
	 */
	private void addMessageInfo(final TxLiveMessageBean messageInfo) {
		if (messageInfo == null) {
			return;
		}
		if (checkExist(messageInfo.getId())) {
			return;
		}

		TxLiveMessageEntity msgEntity = parseTxLiveMessageEntity(messageInfo);

		// Text entries carry the text elem type; image entries built in addImageMessageInfo carry
		// the image type, which the row holder shows as a picture.
		msgEntity.setElemType(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);

		msgEntity.setAtMessage(messageInfo.isAtMessage());
		loadedMessageInfoList.add(msgEntity);
		notifyAdapter();
	}

	private TxLiveMessageEntity parseTxLiveMessageEntity(TxLiveMessageBean messageInfo) {
		TxLiveMessageEntity msgEntity = new TxLiveMessageEntity();
		msgEntity.setExtra(messageInfo.getExtra());
		msgEntity.setGroupId(messageInfo.getGroupId());
		msgEntity.setId(messageInfo.getId());
		msgEntity.setFaceUrl(messageInfo.getFaceUrl());
		msgEntity.setNickName(messageInfo.getNickName());
		msgEntity.setUserId(messageInfo.getUserId());
		msgEntity.setSelf(messageInfo.isSelf());
		return msgEntity;
	}

	/**
	 * Scans from the newest entry backwards, so a duplicate of a recent message is found after few
	 * steps; cost is linear in the list size.
	 */
	private boolean checkExist(String id) {
		if (loadedMessageInfoList != null && loadedMessageInfoList.size() > 0) {
			for (int i = loadedMessageInfoList.size() - 1; i >= 0; i--) {
				if (loadedMessageInfoList.get(i).getId().equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sending needs a non-empty userId and non-blank text; for example "   " trims to length 0 and
	 * shows the empty-text toast.
	 */
	private void postMsg() {
		if (getHostActivity() != null) {
			if (TextUtils.isEmpty(userId)) {
				ToastUtils.showRightToast(getHostActivity(), getHostActivity().getString(R.string.txlive_chat_cannot_send), R.drawable.icon_warning);
				return;
			}
			String content = input_et.getText().toString();
			if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
				ToastUtils.showRightToast(getHostActivity(), getHostActivity().getString(R.string.txlive_chat_toast_send_text_empty), R.drawable.icon_warning);
				return;
			}

			boolean isSend = onSendMsg(content);

			if (isSend) {
				// Clearing and hiding the keyboard run only after onSendMsg, which never returns
				// false.
				input_et.setText("");
				KeyboardUtils.hideSoftInput(getHostActivity(), input_et);
			}
		}
	}


	/**
	 * Without a userId the bottom input bar is hidden and no join happens, so v2TIMManager stays
	 * null and onSendMsg sends nothing. With a userId the bar is shown and the shared manager
	 * joins with an empty request message.
	 */
	private void joinGroup() {
		if (!TextUtils.isEmpty(userId)) {
			if (parentView != null) {
				parentView.findViewById(R.id.bottom_parent_ly).setVisibility(View.VISIBLE);
			}
			v2TIMManager = V2TIMManager.getInstance();
			v2TIMManager.joinGroup(chatGroupId, "", new V2TIMCallback() {
				@Override
				public void onSuccess() {
					// Marks the join and installs the message listener; exitGroup relies on this
					// flag.
					isAddGroupSuc = true;
					initListener();
				}

				@Override
				public void onError(int code, String desc) {
					if (getHostActivity() != null) {
						// 10013 is treated as a successful join
						if (code == 10013) {
							isAddGroupSuc = true;
							initListener();
						} else {
							if (getHostActivity() != null) {
								isAddGroupSuc = false;
								// Shows the base fragment's failure view with a refresh action;
								// reload re-runs joinGroup.
								comFailView(parentView, R.drawable.default_no_internet, getHostActivity().getResources().getString(R.string.common_string_networkproblem1), getHostActivity().getResources().getString(R.string.common_string_network_tip), getHostActivity().getResources().getString(R.string.common_string_refresh), "", 0);
							}
						}
					}
				}
			});
		} else {
			if (parentView != null) {
				parentView.findViewById(R.id.bottom_parent_ly).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the chat content, asks a TXLivePlayActivity host to start playback, then registers the
	 * listener; the field keeps the latest listener for later removal.
	 */
	private void initListener() {
		showSucceedView(parentView);
		if (getHostActivity() instanceof TXLivePlayActivity) {
			((TXLivePlayActivity) getHostActivity()).shouldInitTRTCOrPlayCdn();
		}
		v2TIMAdvancedMsgListener = new V2TIMAdvancedMsgListener() {
			@Override
			public void onRecvNewMessage(V2TIMMessage v2TIMMessage) {
				// Messages arriving before a group id is known, or from any other group, are
				// ignored.
				if (TextUtils.isEmpty(chatGroupId)) {
					return;
				}
				if (!chatGroupId.equals(v2TIMMessage.getGroupID())) {
					return;
				}
				if (v2TIMMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
					TxLiveMessageBean messageInfo = TxLiveChatMessageParser.parseMessage(v2TIMMessage);
					if (messageInfo == null) {
						return;
					}

					// event messages are not shown in the chat list
					if (!TextUtils.isEmpty(messageInfo.getExtra()) && messageInfo.getExtra().startsWith("{event:")) {
						return;
					}

					// Text is listed only when its extra starts with the owner or member prefix.
					if (!isAddOfficialOrLmMessageToList(messageInfo.getExtra())) {
						return;
					}

					// the message mentions this viewer if its custom data lists the viewer id
					String cloudCustomData = v2TIMMessage.getCloudCustomData();
					// For example cloud custom data "a,b,42" with viewerId "42" sets atMessage to
					// true; empty data or an empty viewerId leaves it false.
					boolean atMessage = false;
					if (!TextUtils.isEmpty(cloudCustomData)) {
						String[] strings = cloudCustomData.split(",");
						if (strings != null && strings.length > 0) {
							for (String sendId : strings) {
								if (!TextUtils.isEmpty(viewerId) && viewerId.equals(sendId)) {
									atMessage = true;
									break;
								}
							}
						}
					}
					messageInfo.setAtMessage(atMessage);
					addMessageInfo(messageInfo);
				} else if (v2TIMMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
					// Image messages are filtered on their cloud custom data rather than a parsed
					// extra, so an image without custom data is never listed.
					if (getHostActivity() == null) {
						return;
					}
					if (!TextUtils.isEmpty(v2TIMMessage.getCloudCustomData())) {
						if (!isAddOfficialOrLmMessageToList(v2TIMMessage.getCloudCustomData())) {
							return;
						}
						V2TIMImageElem v2TIMImageElem = v2TIMMessage.getImageElem();
						List<V2TIMImageElem.V2TIMImage> imageArrayList = v2TIMImageElem.getImageList();
						if (imageArrayList != null) {
							addImageMessageInfo(v2TIMMessage, imageArrayList);
						}
					}
				} else if (v2TIMMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
					// whiteboard sync data
					V2TIMCustomElem v2TIMCustomElem = v2TIMMessage.getCustomElem();
					if (v2TIMCustomElem == null) {
						return;
					}
					byte[] extensionB = v2TIMCustomElem.getExtension();
					if (extensionB == null) {
						return;
					}
					// The bytes are decoded with the platform default charset; only an extension
					// equal to "TXWhiteBoardExt" passes the payload to the activity's whiteboard
					// sync.
					String extension = new String(extensionB);
					if ("TXWhiteBoardExt".equals(extension)) {
						if (getHostActivity() instanceof TXLivePlayActivity) {
							((TXLivePlayActivity) getHostActivity()).syncTEduBoardData(v2TIMCustomElem.getData());
						}
					}
				}
			}

			@Override
			public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> list) {

			}

			@Override
			public void onRecvMessageRevoked(String msgID) {

			}

			@Override
			public void onRecvMessageModified(V2TIMMessage v2TIMMessage) {

			}
		};
		V2TIMManager.getMessageManager().addAdvancedMsgListener(v2TIMAdvancedMsgListener);
	}

	/**
	 * Only owner messages and member messages are added to the chat list.
	 */
	private boolean isAddOfficialOrLmMessageToList(String extra) {
		// For example "setOwnerUserMsg:hi" gives true, while null, "" or "{event:..." gives false.
		boolean isAdd = false;
		if (!TextUtils.isEmpty(extra)) {
			if (extra.startsWith("setOwnerUserMsg:") || extra.startsWith("setUnionMemberMsg:")) {
				isAdd = true;
			}
		}
		return isAdd;
	}

	/**
	 * Builds the entity straight from the SDK message, keeping its whole image list and its
	 * message id for duplicate checks; an empty image list adds nothing.
	 */
	private void addImageMessageInfo(V2TIMMessage v2TIMMessage, List<V2TIMImageElem.V2TIMImage> imageArrayList) {
		if (v2TIMMessage == null) {
			return;
		}
		if (checkExist(v2TIMMessage.getMsgID())) {
			return;
		}
		if (imageArrayList == null) {
			return;
		}
		if (imageArrayList != null && imageArrayList.size() > 0) {
			TxLiveMessageEntity msgEntity = new TxLiveMessageEntity();
			msgEntity.setImageList(imageArrayList);
			msgEntity.setElemType(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
			msgEntity.setExtra(v2TIMMessage.getCloudCustomData());
			msgEntity.setGroupId(v2TIMMessage.getGroupID());
			msgEntity.setId(v2TIMMessage.getMsgID());
			msgEntity.setFaceUrl(v2TIMMessage.getFaceUrl());
			msgEntity.setNickName(v2TIMMessage.getNickName());
			msgEntity.setUserId(v2TIMMessage.getUserID());
			msgEntity.setSelf(v2TIMMessage.isSelf());
			loadedMessageInfoList.add(msgEntity);
			notifyAdapter();
		}
	}

	/**
	 * Does nothing until initView has found the list view.
	 */
	private void notifyAdapter() {
		if (xlvmessagelist == null) {
			return;
		}
		// When the ListView has header or footer views, getAdapter returns a HeaderViewListAdapter
		// wrapper, so the wrapped CommonAdapter is fetched before notifying.
		if (xlvmessagelist.getAdapter() instanceof HeaderViewListAdapter) {
			adapter = (CommonAdapter) ((HeaderViewListAdapter) xlvmessagelist.getAdapter()).getWrappedAdapter();
		}
		adapter.notifyDataSetChanged();
		xlvmessagelist.setSelection(xlvmessagelist.getLastVisiblePosition());
	}

	/**
	 * A configuration change such as rotation closes both the emoji panel and the keyboard, so the
	 * input area starts closed afterwards.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (emoji_ly != null && emoji_ly.getVisibility() == View.VISIBLE) {
			emoji_ly.setVisibility(View.GONE);
		}
		hideKeyBoard();
	}


	/**
	 * Toggles between the soft keyboard and the emoji panel.
	 */
	private void showInputOrFaceList() {
		if (getHostActivity() == null) {
			return;
		}
		// Tag "0" is set by showSoftInput (next tap opens emojis) and "1" by showEmotionLayout
		// (next tap opens the keyboard); an untagged view falls to the keyboard check.
		String tag = "";
		if (toggle_emoji_iv.getTag() != null) {
			tag = toggle_emoji_iv.getTag().toString();
		}
		if ("0".equals(tag)) {
			showEmotionLayout();
		} else if ("1".equals(tag)) {
			showSoftInput();
		} else {
			// no state yet: decide by whether the keyboard is currently shown
			if (isSoftShowing()) {
				showEmotionLayout();
			} else {
				showSoftInput();
			}
		}
	}

	public void hideKeyBoard() {
		if (input_et != null && getHostActivity() != null) {
			KeyboardUtils.hideSoftInput(getHostActivity(), input_et);
		}
	}

	/**
	 * Hides the keyboard and shows the emoji panel.
	 */
	private void showEmotionLayout() {
		if (getHostActivity() == null) {
			return;
		}
		// The icon shows a keyboard while emojis are open, matching tag "1".
		toggle_emoji_iv.setImageDrawable(DrawableUtils.getDrawable(getHostActivity(), R.drawable.txlive_icon_keyboard));
		toggle_emoji_iv.setTag("1");
		KeyboardUtils.hideSoftInput(getHostActivity(), input_et);
		emoji_ly.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the keyboard and hides the emoji panel.
	 */
	private void showSoftInput() {
		if (getHostActivity() == null) {
			return;
		}
		// The icon shows an emoji face while typing, matching tag "0".
		toggle_emoji_iv.setImageDrawable(DrawableUtils.getDrawable(getHostActivity(), R.drawable.txlive_icon_emoji));
		toggle_emoji_iv.setTag("0");
		KeyboardUtils.showSoftInput(getHostActivity(), input_et);
		emoji_ly.setVisibility(View.GONE);
	}

	/**
	 * Shows the dialog for changing the own nickname.
	 */
	public void editNickDialog(Activity context) {
		// Any exception while building or showing the dialog is caught and printed, so a failure
		// here leaves the fragment running.
		if (context == null) {
			return;
		}
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			View view = LayoutInflater.from(context).inflate(R.layout.edit_livenick_dialog, null);

			// Alpha 100 of 255 makes the dialog background partly transparent.
			view.getBackground().setAlpha(100);

			dialog = new Dialog(context, R.style.DialogStyleBottom);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);

			LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
			LinearLayout confirm = (LinearLayout) view.findViewById(R.id.confirm);
			EditText input = (EditText) view.findViewById(R.id.input);

			cancel.setOnClickListener(v -> dialog.dismiss());

			confirm.setOnClickListener(v -> {
				// The dialog closes before the text is checked, so an empty name only shows a
				// toast with the dialog already gone.
				dialog.dismiss();

				String text = input.getText().toString();

				if (!TextUtils.isEmpty(text)) {

					V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
					v2TIMUserFullInfo.setNickname(text);
					// Only the nickname is set on the profile object before it is sent to the IM
					// SDK.
					V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
						@Override
						public void onSuccess() {
							if (getHostActivity() != null) {
								ToastUtils.showRightToast(getHostActivity(), getHostActivity().getResources().getString(R.string.live_string_25), R.drawable.community_icon_ok);
							}

						}

						@Override
						public void onError(int error, String errorMessage) {
							if (getHostActivity() != null) {
								// The toast shows the SDK message followed by its code, for
								// example "failed(7)".
								ToastUtils.showRightToast(getHostActivity(), errorMessage + "(" + error + ")", R.drawable.icon_warning);
							}
						}
					});
				} else {
					if (context != null) {
						ToastUtils.showRightToast(context, context.getResources().getString(R.string.live_string_24), R.drawable.icon_warning);
					}
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves the chat group; the callback succeeds at once if there is nothing to leave.
	 */
	public void exitGroup(final V2TIMCallback callback) {
		// Quits only when a group id is known, the join succeeded and the IM login status is
		// logged in; in any other case the callback gets onSuccess at once.
		if (!TextUtils.isEmpty(chatGroupId) && isAddGroupSuc
				&& V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED) {
			if (v2TIMAdvancedMsgListener != null) {
				// The listener is removed before the quit request, so no further messages reach
				// this fragment while leaving.
				V2TIMManager.getMessageManager().removeAdvancedMsgListener(v2TIMAdvancedMsgListener);
			}
			V2TIMManager.getInstance().quitGroup(chatGroupId, new V2TIMCallback() {
				@Override
				public void onSuccess() {
					if (callback != null) {
						callback.onSuccess();
					}
				}

				@Override
				public void onError(int code, String desc) {
					if (callback != null) {
						callback.onError(code, desc);
					}
				}
			});
		} else {
			if (callback != null) {
				callback.onSuccess();
			}
		}

	}

	@Override
	public void reload(int type) {
		joinGroup();
	}

	/**
	 * Integer math: with a decor height of 1800 the limit is 1200, so a visible frame ending at
	 * 1000 counts as keyboard shown and one ending at 1800 does not.
	 */
	public boolean isSoftShowing() {
		if (getHostActivity() != null) {
			int screenHeight = getHostActivity().getWindow().getDecorView().getHeight();
			Rect rect = new Rect();
			getHostActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			// the keyboard is considered shown when the visible area ends above 2/3 of the window
			return screenHeight * 2 / 3 > rect.bottom;
		}
		return false;
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent; with no arguments the bare layout is returned and no views
		// are wired or group joined.
		parentView = inflater.inflate(R.layout.txlive_chatroom_chat_portrait_fragment, null);
		if (getArguments() == null) {
			return parentView;
		}
		initView();
		initJoinTxLive();
		return parentView;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.toggle_emoji_iv) {
			showInputOrFaceList();
		}
	}

	public void removeAdvancedMsgListener() {
		if (v2TIMAdvancedMsgListener != null) {
			V2TIMManager.getMessageManager().removeAdvancedMsgListener(v2TIMAdvancedMsgListener);
		}
	}

	public void hideEmojiFaceLayout() {
		if (emoji_ly != null) {
			emoji_ly.setVisibility(View.GONE);
		}
	}

	/**
	 * -1 means the panel was never found, which differs from every View visibility constant (0, 4
	 * and 8).
	 */
	public int getEmojiFaceVisibility() {
		if (emoji_ly != null) {
			return emoji_ly.getVisibility();
		}
		return -1;
	}
}
