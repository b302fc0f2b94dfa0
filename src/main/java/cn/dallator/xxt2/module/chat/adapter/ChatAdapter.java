/*
 * Binds a list of chat messages to left (received) or right (sent) bubble rows, showing text,
 * face, image or voice content, a send or receive status, avatars and time separators. getView
 * picks or builds a ViewHolder, then fills it from the message; the shared holder and message
 * fields are overwritten on every call, so setImg always works on the row being bound. Image rows
 * track their load state on each ChatMessage (downState, length, progress), and onDownload updates
 * that state and refreshes the list. download and sendHandler post to a Handler, which runs
 * SetVoiceToDb for voice files or broadcasts that an image is ready. Long-press deletion removes a
 * message from the database and the list, then ResetMainMsg rewrites the conversation summary.
 */
package cn.dallator.xxt2.module.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.framework.net.OnDownloadProgressListener;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.chat.activity.ChatActivity;
import cn.dallator.xxt2.module.chat.biz.ChatBiz;
import cn.dallator.xxt2.module.chat.entity.ChatMessage;
import cn.dallator.xxt2.module.common.activity.PicPreViewActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.param.DownloadUserFileParams;
import cn.dallator.xxt2.module.map.helper.MapHelper;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.message.pojo.result.GetMsgResult;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.MediaManager;
import cn.dallator.xxt2.utils.TopUtiles;
import cn.dallator.xxt2.utils.convert.DateUtil;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.download.DownloadView;
import cn.dallator.xxt2.utils.download.ImageFetcher;
import cn.dallator.xxt2.utils.file.FileUtil;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;
import cn.dallator.xxt2.utils.image.BitmapUtil;
import cn.dallator.xxt2.utils.image.FaceManager;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.widget.ProgressView;
import cn.dallator.xxt2.view.widget.SettingDialog;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends BaseAdapter implements OnDownloadProgressListener {

	private ChatActivity context;
	private List<ChatMessage> chatMessages;
	/**
	 * Row currently being bound, replaced at the start of each getView call.
	 */
	private ChatMessage message;
	/**
	 * Row just above the current one, used to decide whether to show a time separator. It is only
	 * assigned when position is at least 1.
	 */
	private ChatMessage previousMessage;
	/**
	 * Holder of the row being bound. setImg writes to this field's download view, so it must be
	 * set before setImg is called.
	 */
	private ViewHolder holder;
	public MediaManager mediaManager;
	/**
	 * Voice animations that are currently playing, shared with the activity. A new playback stops
	 * and clears all of them first.
	 */
	public List<AnimationDrawable> animations;
	private ChatActivity chatActivity;
	private final ImageFetcher mFetcher;
	AnimationDrawable animation;
	public AudioManager am;
	/**
	 * When true, the constructor switches audio to in-call mode.
	 */
	public boolean playByVoice = false;
	String soundPath = Constant.Common.YOUJIAOSOUND_PATH;
	/**
	 * Folder of avatar files, each named by a cached sid or a sender id.
	 */
	String picPath = "/mnt/sdcard/youteach/xxt2/images";
	private SettingDialog dialog;
	private SettingDialog dialogCopy;
	// 长按点击弹出
	private String[] selectSteps = { "删除", "刷新" };
	/**
	 * Options for plain text messages: index 0 deletes, index 1 copies the content to the
	 * clipboard.
	 */
	private String[] selectStepsCopy = { "删除", "复制文本" };
	private String name = "选择";
	/**
	 * Entries are only removed, when a download finishes.
	 */
	private Map<String, String> keyMap;
	private Dao<ChatMessage, ?> dao = null;
	private ChatBiz msgDao = null;
	private MainMessageBiz mainDao = null;
	private String id, mobile;
	private static PreferencesHelper helperPres;
	/**
	 * Minute-precision format. Two messages in the same minute format to equal strings, which
	 * hides the separator.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * True for the teacher, manager or officer role. It changes which avatar is shown on sent
	 * rows.
	 */
	private boolean isTeacher = false;
	private TimeUtil timeUtil;
	private MapHelper topUserHelper;
	private TopUtiles topUtiles;

	/**
	 * Reads the identity id, login mobile and voice setting from preferences. The voice setting is
	 * stored per mobile under "setting_voice_" plus the mobile. The media manager and the
	 * animation list come from the activity, so playback state is shared with it.
	 */
	public ChatAdapter(ChatActivity context, List<ChatMessage> chatMessages,
			PreferencesHelper helperPres, ChatActivity chatActivity,
			ChatBiz msgDao, Dao<ChatMessage, ?> dao, ImageFetcher mFetcher) {
		this.mFetcher = mFetcher;
		this.context = context;
		this.chatMessages = chatMessages;
		this.chatActivity = chatActivity;
		this.mediaManager = chatActivity.mediaManager;
		this.animations = chatActivity.animations;
		this.dao = dao;
		this.msgDao = msgDao;
		keyMap = new HashMap<String, String>();
		mainDao = new MainMessageBiz(context);
		this.helperPres = new PreferencesHelper(context);
		id = this.helperPres.getString("select_identityId", "");
		mobile = this.helperPres.getString("login_mobile", "");
		// Key example: mobile "138..." reads "setting_voice_138...". It defaults to false when
		// absent.
		playByVoice = this.helperPres.getBoolean("setting_voice_" + mobile, false);
		isTeacher = (this.helperPres.isTeacher() || this.helperPres.isManager() || this.helperPres
				.isOfficer());
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (playByVoice) {
			// Routes playback through in-call audio when the user chose that setting.
			am.setMode(AudioManager.MODE_IN_CALL);
		}
		timeUtil = new TimeUtil(context.getApplicationContext());
		topUserHelper = new MapHelper(context);
		topUtiles = new TopUtiles(this.helperPres, context, topUserHelper);
	}

	@Override
	public int getCount() {
		return chatMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return chatMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		message = chatMessages.get(position);
		if (position - 1 >= 0) {
			previousMessage = chatMessages.get(position - 1);
		}
		int messageType = message.getMessageType();
		String time = CommUtils.addZeroForNum(message.getTime());
		int msgStatic = message.getMsgStatic();
		int msgDirection = message.getDirection();

		// A recycled view is reused only if its id equals the matching layout resource id, which
		// createHolder stores. Otherwise a fresh row is inflated, because left and right rows have
		// different layouts.
		if (msgDirection == 0) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = createHolder(0, convertView, holder);
			} else if (convertView.getId() == R.layout.chatting_item_left) {
				holder = (ViewHolder) convertView
						.getTag(R.layout.chatting_item_left);
			} else {
				holder = new ViewHolder();
				convertView = createHolder(0, convertView, holder);
			}
		} else if (msgDirection == 1) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = createHolder(1, convertView, holder);
			} else if (convertView.getId() == R.layout.chatting_item_right) {
				holder = (ViewHolder) convertView
						.getTag(R.layout.chatting_item_right);
			} else {
				holder = new ViewHolder();
				convertView = createHolder(1, convertView, holder);
			}
		}
		// Avatar for received rows is chosen in order: the cached sid for the sender, then the
		// "<fromId>_qufen" preference, then the sender id itself. Each is a file name under
		// picPath.
		String sid = helperPres.getCacheSid(message.getFromId());
		if (message.getDirection() == 0) {
			// 接收
			if (sid != null && sid.length() > 0) {
				setImg(holder.header, picPath + "/" + sid, true);
			} else {
				String parentSid = helperPres.getString(message.getFromId()
						+ "_qufen", null);
				if (parentSid != null) {
					setImg(holder.header, picPath + "/" + parentSid, true);
				} else {
					setImg(holder.header,
							picPath + "/" + message.getFromId(), true);
				}
			}
			// Source code "1" and "2" show a label. Any other non-null value hides it. A null src
			// leaves the label as the recycled view had it.
			if (message.getSrc() != null) {
				if (message.getSrc().equals("1")) {
					holder.fromTypeTv.setVisibility(View.VISIBLE);
					holder.fromTypeTv.setText("来自：手机短信");
				} else if (message.getSrc().equals("2")) {
					holder.fromTypeTv.setVisibility(View.VISIBLE);
					holder.fromTypeTv.setText("来自：网页端");
				} else {
					holder.fromTypeTv.setText("");
					holder.fromTypeTv.setVisibility(View.GONE);
				}
			}
		} else if (message.getDirection() == 1) {
			// On sent rows, the teacher-type roles use fromId as the avatar file. Other users use
			// the cached sid, and nothing is set when it is empty.
			if (isTeacher) {
				setImg(holder.header, picPath + "/" + message.getFromId(), true);
			} else {
				if (sid != null && sid.length() > 0) {
					setImg(holder.header, picPath + "/" + sid, true);
				}
			}
		}
		// Both the message time and the current time pass through CommUtils.addZeroForNum and are
		// parsed as long milliseconds before formatting. A non-numeric value throws
		// NumberFormatException here.
		holder.time.setText(DateUtil.GetDateStringMethodEx(
				Long.parseLong(time), Long
						.parseLong(CommUtils.addZeroForNum(timeUtil.getTime()
								+ ""))));
		System.out.println("time=====================" + DateUtil.GetDateStringMethodEx(
				Long.parseLong(time), Long
						.parseLong(CommUtils.addZeroForNum(timeUtil.getTime()
								+ ""))));
		// The first row always shows its time. Later rows show it when the gap to the previous row
		// exceeds one whole minute, or, within that, when the two times fall in different
		// formatted minutes.
		if (position - 1 < 0) {
			holder.chatting_timely.setVisibility(View.VISIBLE);
		} else if (previousMessage != null) {
			String time1 = CommUtils.addZeroForNum(previousMessage.getTime());
			// Integer division truncates. For example, 10:00:30 to 10:01:10 is a 40-second gap,
			// which gives 0, so the minute strings "10:00" and "10:01" are compared; they differ,
			// so the separator is shown.
			long chazhi = (Long.parseLong(time) - (Long.parseLong(time1))) / 1000 / 60;
			if (chazhi > 1) {
				holder.chatting_timely.setVisibility(View.VISIBLE);
			} else {
				if (df.format(new Date(Long.parseLong(time1))).equals(
						df.format(new Date(Long.parseLong(time))))) {
					holder.chatting_timely.setVisibility(View.GONE);
				} else {
					holder.chatting_timely.setVisibility(View.VISIBLE);
				}
			}
		}
		// Status 0 shows the status button and lets the user resend. Confirming broadcasts the
		// message as a Parcelable under "ChatMessage".
		if (msgStatic == 0) {
			if (msgDirection == 1) {
				holder.chatting_content_bgRl
						.setBackgroundResource(R.drawable.chatfailure);
				switch (messageType) {
				case 0:

					holder.chatting_content_bgRl.setPadding(20, 20, 30, 20);
					break;
				case 1:

					holder.chatting_content_bgRl.setPadding(20, 20, 30, 20);
					break;
				case 2:

					holder.chatting_content_bgRl.setPadding(10, 4, 30, 4);
					break;
				case 3:

					holder.chatting_content_bgRl.setPadding(20, 10, 30, 10);
					break;

				default:
					break;
				}
			}
			holder.msgstatic.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.msgstatic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The message is looked up again at click time from the captured position, not
					// from the shared message field, which by then points at whichever row was
					// bound last.
					final ChatMessage message = chatMessages.get(position);
					final NotiDialog dialog = new NotiDialog(context, "是否重新发送");
					dialog.show();
					dialog.setPositiveListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putParcelable("ChatMessage", message);
							Intent intent = new Intent(
									"android.intent.action.xxt.pingan.FMsgBroadcast");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);

						}
					}).setNegativeListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				}
			});
		} else if (msgStatic == 2) {
			holder.msgstatic.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.voicetime.setVisibility(View.VISIBLE);
			holder.voiceProgressBar.setVisibility(View.GONE);
		} else if (msgStatic == 5) {

			holder.msgstatic.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.voicetime.setVisibility(View.GONE);
			holder.voiceProgressBar.setVisibility(View.VISIBLE);
		} else if (msgStatic == 3) {
			holder.progressBar.setVisibility(View.GONE);
			holder.msgstatic.setVisibility(View.VISIBLE);
			holder.voiceProgressBar.setVisibility(View.GONE);
			holder.msgstatic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					final NotiDialog dialog = new NotiDialog(context, "是否重新加载");
					dialog.show();
					dialog.setPositiveListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							final ChatMessage message = chatMessages
									.get(position);

							Bundle bundle = new Bundle();

							bundle.putParcelable("ChatMessage", message);
							Intent intent = new Intent(
									"android.intent.action.xxt.pingan.ReLoadBroadcast");
							intent.putExtras(bundle);
							context.sendBroadcast(intent);

						}
					}).setNegativeListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});

				}
			});
		} else {
			holder.msgstatic.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.voicetime.setVisibility(View.VISIBLE);
			holder.voiceProgressBar.setVisibility(View.GONE);
		}
		switch (messageType) {
		case 0:
			holder.content.setVisibility(View.VISIBLE);
			holder.voicerl.setVisibility(View.GONE);
			holder.img.setVisibility(View.GONE);
			holder.dView.layout.setVisibility(View.GONE);
			holder.voiceProgressBar.setVisibility(View.GONE);
			// Text rows also hide the download view, so a recycled image row does not leave its
			// progress visible.
			holder.content.setText(message.getContent());
			if (msgDirection == 1) {
				holder.chatting_content_bgRl
						.setBackgroundResource(R.drawable.chatright_bg);
				holder.chatting_content_bgRl.setPadding(20, 20, 30, 20);
			} else {
				holder.chatting_content_bgRl
						.setBackgroundResource(R.drawable.chatleft_bg);
				holder.chatting_content_bgRl.setPadding(30, 20, 20, 20);
			}

			break;
		case 1:
			holder.content.setVisibility(View.GONE);
			holder.voicerl.setVisibility(View.GONE);
			holder.img.setVisibility(View.VISIBLE);
			holder.dView.layout.setVisibility(View.VISIBLE);

			// A non-null content is treated as a remote key and loaded as a type-4 thumbnail. The
			// position tag lets the click handler and onDownload find this row's message.
			if (message.getContent() != null) {
				holder.img.setTag(R.id.download_position, position);
				toDownImage(holder.img, 4, message.getContent(),
						holder.dView, message);

			} else {
				// A local file is used as is. If the file is missing, the path is cut at its first
				// dot, for example "/x/pic.jpg" becomes "/x/pic".
				if (new File(message.getFileUrl()).exists()) {
					setImg(holder.img, message.getFileUrl(), false);
				} else {
					if (message.getFileUrl().contains(".")) {
						setImg(holder.img, message.getFileUrl().substring(0,
								message.getFileUrl().indexOf(".")), false);
					} else {
						setImg(holder.img, message.getFileUrl(), false);
					}
				}
			}
			if (msgDirection == 1) {
				holder.chatting_content_bgRl
						.setBackgroundResource(R.drawable.chatright_bg);
				holder.chatting_content_bgRl.setPadding(20, 20, 30, 20);
			} else {
				holder.chatting_content_bgRl
						.setBackgroundResource(R.drawable.chatleft_bg);
				holder.chatting_content_bgRl.setPadding(30, 20, 20, 20);
			}

			holder.img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Object tag = v.getTag(R.id.download_position);
					if (tag != null) {
						ChatMessage data = chatMessages.get((Integer) tag);
						int state = data.downState;
						if (state == 4) {
							/* 下载失败 */
							data.downState = 0;
							notifyDataSetChanged();
							return;
						} else if (state == 1) {
							return;
						}
					}
					ChatMessage message = chatMessages.get(position);
					Intent intent = new Intent(context,
							PicPreViewActivity.class);
					intent.putExtra("type", 4);
					if (message.getContent() != null) {
						intent.putExtra("key", message.getContent());
					} else {

						// The preview gets either the remote key or a local path with the
						// extension cut at the last dot.
						String temp = message.getFileUrl();
						if (temp.contains(".")) {
							intent.putExtra("picPath",
									temp.substring(0, temp.lastIndexOf(".")));
						} else {
							intent.putExtra("picPath", message.getFileUrl());
						}
					}
					context.startActivity(intent);
				}
			});
			break;
		case 2:
			holder.content.setVisibility(View.GONE);
			holder.voicerl.setVisibility(View.VISIBLE);
			holder.img.setVisibility(View.GONE);
			holder.dView.layout.setVisibility(View.GONE);

			// getTimeLong is shown in seconds, as stored by SetVoiceToDb.
			holder.voicetime.setText(message.getTimeLong() + " \"");
			if (msgDirection == 1) {
				holder.chatting_content_bgRl
						.setBackgroundResource(R.drawable.chatright_bg);
				holder.chatting_content_bgRl.setPadding(10, 4, 30, 4);
			} else {
				holder.chatting_content_bgRl
						.setBackgroundResource(R.drawable.chatleft_bg);
				holder.chatting_content_bgRl.setPadding(25, 4, 25, 4);
			}

			holder.voice.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stops and rewinds every running voice animation before playing, so only one
					// bubble animates at a time.
					final ChatMessage m = chatMessages.get(position);
					if (animations.size() > 0) {
						for (AnimationDrawable animation : animations) {
							if (animation != null) {
								if (animation.isRunning()) {
									animation.stop();
								}
								animation.selectDrawable(0);
							}
						}
						animations.clear();
					}
					String fileName;
					try {
						fileName = m.getFileUrl();
						// Returns without playing when the message has no file path.
						if (fileName == null) {
							return;
						}
					} catch (NullPointerException e1) {
						return;
					}
					final File file = new File(fileName);
					if (file.exists()) {
						final AnimationDrawable animation = (AnimationDrawable) v
								.getBackground();
						// Starting is posted to the view so the animation starts after the current
						// layout pass.
						v.post(new Runnable() {
							@Override
							public void run() {
								animation.start();
							}
						});
						animations.add(animation);
						try {
							mediaManager.playRecord(fileName);
							// The completion listener is set after playback starts. It stops this
							// bubble's animation and resets it to its first frame.
							mediaManager
									.setOnCompetionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(
												MediaPlayer mp) {
											animation.stop();
											animation.selectDrawable(0);
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ToastUtil.showMessage(context, "该声音源已不存在");
					}

				}
			});

			break;
		case 3:
			holder.content.setVisibility(View.VISIBLE);
			holder.voicerl.setVisibility(View.GONE);
			holder.img.setVisibility(View.GONE);
			holder.dView.layout.setVisibility(View.GONE);
			String content = message.getContent();
			// Returns null unless the whole text maps to a face drawable, in which case the plain
			// content is shown.
			SpannableString ss = replacePhizString(content);
			holder.content.setText(ss != null ? ss : content);
			if (msgDirection == 1) {
				holder.chatting_content_bgRl
						.setBackgroundResource(R.drawable.chatright_bg);

				holder.chatting_content_bgRl.setPadding(20, 10, 30, 10);
			} else {
				holder.chatting_content_bgRl
						.setBackgroundResource(R.drawable.chatleft_bg);
				holder.chatting_content_bgRl.setPadding(30, 10, 20, 10);
			}
			break;

		default:
			break;
		}
		// The menu is chosen by the message type read at long-press time. Text rows get delete and
		// copy. Other rows get a menu where only delete acts. Returning false leaves the long
		// press unconsumed.
		holder.chatting_content_bgRl
				.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						final ChatMessage chatMessage = chatMessages
								.get(position);
						if (chatMessage.getMessageType() == 0) {
							dialogCopy = new SettingDialog(context, name,
									selectStepsCopy,
									new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position1,
												long id) {
											dialogCopy.dismiss();
											final ChatMessage message = chatMessages
													.get(position);
											if (position1 == 0) {
												// Deletion is refused while a message is sending (2)
												// or receiving (5). Otherwise the database row goes
												// first, then the list entry, then the summary is
												// rebuilt. A SQLException leaves the list unchanged.
												if (message.getMsgStatic() == 2) {
													ToastUtil.showMessage(
															context, "消息发送中");
												} else if (message
														.getMsgStatic() == 5) {
													ToastUtil.showMessage(
															context, "消息接收中");
												} else {
													try {
														msgDao.delOneMSG(dao,
																message.getmId());
														chatMessages
																.remove(position);
														notifyDataSetChanged();
														ResetMainMsg(message);
													} catch (SQLException e) {
														e.printStackTrace();
													}
												}
											} else if (position1 == 1) {
												ClipboardManager cmb = (ClipboardManager) context
														.getSystemService(Context.CLIPBOARD_SERVICE);
												cmb.setText(chatMessages.get(
														position).getContent());
											}
										}
									});
							dialogCopy.show();
						} else {

							dialog = new SettingDialog(context, name,
									selectSteps,
									new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position1,
												long id) {
											dialog.dismiss();
											if (position1 == 0) {
												final ChatMessage message = chatMessages
														.get(position);
												if (message.getMsgStatic() == 2) {
													ToastUtil.showMessage(
															context, "消息发送中");
												} else if (message
														.getMsgStatic() == 5) {
													ToastUtil.showMessage(
															context, "消息接收中");
												} else {
													try {
														msgDao.delOneMSG(dao,
																message.getmId());
														chatMessages
																.remove(position);
														notifyDataSetChanged();
														ResetMainMsg(message);
													} catch (SQLException e) {
														e.printStackTrace();
													}
												}

											}

										}
									});
							dialog.show();

						}
						return false;
					}
				});
		return convertView;
	}

	/**
	 * 下载图片
	 */
	private void toDownImage(ImageView imageView, int thumbnail, String key,
			DownloadView view, ChatMessage data) {
		if (data.downState == 4) {
			// 下载失败
			view.downFailed();
			// Shows the reload prompt and stops there. Clicking the image resets the state to 0,
			// which leads to a new load.
			view.click2Reload.setVisibility(View.VISIBLE);
			return;
		}
		if (data.downState == 1) {
			/* 正在下载中 */
			view.showProgress();
			view.setLength(data.length);
			// Restores the last reported length and progress, so a recycled row shows the same
			// progress.
			view.setProgress(data.progress);
		} else if (data.downState == 2) {
			// Downloaded: a rebind only shows the picture again. Reloading it through the view's
			// listener would report "finished", redraw the list and reload, without end.
			view.showImage();
			mFetcher.loadImage(AsyncImageLoader.getThumbImageUrl(thumbnail, key), imageView, false);
		} else {
			// Every other state starts a load. downState is set to 1 before loadImage so the
			// refreshes that follow do not start a second load.
			String url = AsyncImageLoader.getThumbImageUrl(thumbnail, key);
			view.start();
			data.downState = 1;
			view.imageView.setVisibility(View.GONE);
			/* 设置下载图片回调 */
			view.setOnDownloadProgressListener(this);
			mFetcher.loadImage(url, view);
		}
	}

	/**
	 * Receives progress for the row whose position is the tag. State 4 marks it failed, 7 marks it
	 * done and records the final length, and any other state keeps it loading. Every report
	 * refreshes the whole list.
	 */
	@Override
	public void onDownload(long length, Object tag, long progress, int state) {
		// Throws if the tag is not an Integer position.
		int pos = (Integer) tag;
		ChatMessage data = chatMessages.get(pos);
		if (state == 4) {
			/* 下载图片失败 */
			data.downState = 4;
		} else {
			data.length = length;
			data.progress = progress;
			if (state == 7) {
				data.downState = 2;
			} else {
				data.downState = 1;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void onFinish(String path) {
		notifyDataSetChanged();
	}

	/**
	 * Every refresh calls the activity's unabledTranscriptMode before the base refresh.
	 */
	@Override
	public void notifyDataSetChanged() {
		context.unabledTranscriptMode();
		super.notifyDataSetChanged();
	}

	/**
	 * Loads a bitmap thumbnail from a local file: 70x70 through getImageThumbnail for avatars, and
	 * 100x100 through getImageThumbnail6x6 otherwise. A missing file or a null bitmap falls back
	 * to the default portrait or the small no-picture drawable. It also resets the current
	 * holder's download view to show only the image, whichever ImageView is passed.
	 */
	public void setImg(ImageView iv, String fileUrl, boolean headIcon) {
		holder.dView.layout.setVisibility(View.VISIBLE);
		holder.dView.click2Reload.setVisibility(View.GONE);
		holder.dView.progressView.setVisibility(View.GONE);
		holder.dView.imageView.setVisibility(View.VISIBLE);
		Bitmap bitmap = null;
		File f = new File(fileUrl);
		if (f.exists()) {
			if (headIcon) {
				bitmap =BitmapUtil.getImageThumbnail(fileUrl, 70, 70);
			} else {
				bitmap = BitmapUtil.getImageThumbnail6x6(fileUrl, 100, 100);
			}
		}
		if (bitmap == null) {
			if(headIcon){
				iv.setImageResource(R.drawable.default_portrait);
			}else{
				iv.setImageResource(R.drawable.no_pic_small);
			}
		} else {
			iv.setImageBitmap(bitmap);
		}
	}

	/**
	 * 初始化holder
	 */
	public View createHolder(int direction, View convertView, ViewHolder holder) {
		if (direction == 0) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chatting_item_left, null);
			holder.flag = 0;
		} else if (direction == 1) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chatting_item_right, null);
			holder.flag = 1;
		}
		holder.content = (TextView) convertView
				.findViewById(R.id.chatting_content_itv);
		holder.time = (TextView) convertView.findViewById(R.id.chatting_time);
		holder.voicerl = (RelativeLayout) convertView
				.findViewById(R.id.chatting_content_voicerl);
		holder.voicetime = (TextView) convertView
				.findViewById(R.id.chatting_voice_time);
		holder.voice = (ImageView) convertView
				.findViewById(R.id.chatting_voice);
		holder.img = (ImageView) convertView
				.findViewById(R.id.chatting_content_img);
		holder.header = (ImageView) convertView
				.findViewById(R.id.chatting_header);
		holder.msgstatic = (Button) convertView
				.findViewById(R.id.chatting_msg_static);
		holder.progressBar = (ProgressBar) convertView
				.findViewById(R.id.snedProgressBar);
		holder.voiceProgressBar = (ProgressBar) convertView
				.findViewById(R.id.voiceProBar);
		holder.chatting_timely = (LinearLayout) convertView
				.findViewById(R.id.chatting_timely);
		holder.chatting_content_bgRl = (RelativeLayout) convertView
				.findViewById(R.id.chatting_content_bgRl);
		holder.fromTypeTv = (TextView) convertView
				.findViewById(R.id.chatting_fromT);
		animation = (AnimationDrawable) holder.progressBar.getBackground();
		// Each row gets its own DownloadView sharing the content ImageView, so image progress and
		// the final picture use the same widget.
		holder.dView = new DownloadView();
		holder.dView.layout = convertView.findViewById(R.id.progress_item);
		holder.dView.imageView = holder.img;
		holder.dView.progressView = (ProgressView) convertView
				.findViewById(R.id.progress_view);
		holder.dView.click2Reload = (TextView) convertView
				.findViewById(R.id.click_to_reload);
		if (direction == 0) {
			convertView.setTag(R.layout.chatting_item_left, holder);
			convertView.setId(R.layout.chatting_item_left);
		} else if (direction == 1) {
			convertView.setTag(R.layout.chatting_item_right, holder);
			convertView.setId(R.layout.chatting_item_right);
		}
		return convertView;
	}

	static class ViewHolder {
		/**
		 * 0 for a left row and 1 for a right row, set by createHolder.
		 */
		int flag;
		TextView time;
		TextView content;
		ImageView img;
		RelativeLayout voicerl;
		TextView voicetime;
		ImageView voice;
		ImageView header;
		Button msgstatic;
		ProgressBar progressBar;
		ProgressBar voiceProgressBar;
		DownloadView dView;
		LinearLayout chatting_timely;
		RelativeLayout chatting_content_bgRl;
		TextView fromTypeTv;
	}

	// 表情转换
	private SpannableString replacePhizString(String text) {
		SpannableString ss = null;
		if (text != null) {
			int index = -1;
			index = FaceManager.getFaceResByTag(text);
			if (index != -1) {
				Drawable dd = context.getResources().getDrawable(index);
				dd.setBounds(0, 0, dd.getIntrinsicWidth(),
						dd.getIntrinsicHeight());
				ss = new SpannableString(text);
				ImageSpan span = new ImageSpan(dd, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(span, 0, text.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	/**
	 * Runs on the thread that created the adapter. Code 4000 starts SetVoiceToDb with the posted
	 * bundle. Code 4003 broadcasts the message id to say an image was downloaded.
	 */
	private Handler handler = new Handler() {
		@Override
		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 4000) {
				new SetVoiceToDb(context, msg.getData(), dao, msgDao)
						.execute();
			}else if(msg.what == 4003){
				String msgId = msg.getData().getString("msgId");
				Intent intent = new Intent("android.intent.action.xxt.pingan.DownLoadImgBroadcast");
				intent.putExtra("msgId", msgId);
				context.sendBroadcast(intent);
			}
		}
	};

	/**
	 * Reads a downloaded voice file's length in the background and marks its message done in the
	 * database, then broadcasts the voice result on the main thread.
	 */
	public static class SetVoiceToDb extends AsyncTask<Void, Void, Boolean> {
		private Context context;
		String id, msgId;
		Bundle bundle;
		boolean isSuccess = true;
		Dao<ChatMessage, ?> dao;
		ChatBiz msgDao;
		String fromType = "0";
		String uId;

		public SetVoiceToDb(Context context, Bundle bundle,
				Dao<ChatMessage, ?> dao, ChatBiz msgDao) {
			this.context = context;
			this.bundle = bundle;
			this.dao = dao;
			this.msgDao = msgDao;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String path = bundle.getString("path");
			bundle.getString("Receiverid");
			id = bundle.getString("Id");
			msgId = bundle.getString("msgId");
			bundle.getString("time");
			bundle.getString("name");
			fromType = bundle.getString("fromType");
			uId = bundle.getString("uId");
			MediaPlayer mediaPlayer = null;
			int timeLong = 1000;
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();

				timeLong = mediaPlayer.getDuration();

			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// The player is released whether or not prepare succeeded.
			mediaPlayer.release();

			try {
				// Looks the message up by msgId and the user id uId. Status 1 marks it complete.
				// Any failure, including a missing row, is printed and ignored, and the method
				// still returns true.
				ChatMessage chatMessage = msgDao.findMsgByMsgId(dao, msgId, uId);
				chatMessage.setMsgStatic(1);
				chatMessage.setTimeLong(timeLong / 1000 + "");
				dao.update(chatMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Intent intent = new Intent("android.intent.action.xxt.pingan.DownLoadVoiceBroadcast");
			intent.putExtra("msgId", msgId);
			intent.putExtra("sendid", id);
			intent.putExtra("fromType", fromType);
			context.sendBroadcast(intent);

		}

	}

	/**
	 * Downloads a user file with key to path. A thumbnail size is sent only for type 4. Type 6 is
	 * treated as voice and posts code 4000 with the message details. Any other type posts 4003
	 * with just the msgId.
	 */
	public void download(final GetMsgResult.Msgs msgs, final int type, final String key,
			int thumbnail, final String path, final String msgId, final String fromType,final String myid) {
		DownloadUserFileParams params = new DownloadUserFileParams();
		System.out.println("下载+type=" + type);
		params.type = type;
		params.key = key;
		if (type == 4) {
			params.thumbnail = thumbnail;
		}
		params.toPath = path;
		params.setFileName(path);

		AsyncTaskLoader loader = new AsyncTaskLoader(context, false, false);
		loader.setLoadingMessage("下载文件");
		loader.setOnDownloadProgressListener(new OnDownloadProgressListener() {

			@Override
			public void onFinish(String result) {
				keyMap.remove(key);
				if (type == 6) {
					
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("path", path);
					bundle.putString("Receiverid", msgs.Receiverid);
					bundle.putString("Id", msgs.Id);
					bundle.putString("msgId", msgId);
					bundle.putString("time", msgs.Sendtime);
					bundle.putString("name", msgs.Tname);
					bundle.putString("fromType", fromType);
					bundle.putString("uId", myid);
					msg.setData(bundle);
					msg.what = 4000;
					msg.sendToTarget();
				}else{
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("msgId", msgId);
					msg.setData(bundle);
					msg.what = 4003;
					msg.sendToTarget();
				}
			}

			@Override
			public void onDownload(long length, Object tag, long progress,
					int state) {
				// States other than 7 and 1 are treated as failure. The partial file at path is
				// deleted, and non-voice types also broadcast the image failure action.
				if (7 != state && 1 != state) {
					FileUtil.deleteFile(path);
					if (type != 6) {
						Intent intent = new Intent("android.intent.action.xxt.pingan.DownLoadImgFaile");
						context.sendBroadcast(intent);
					}
					 
				}
			}
		});
		loader.execute(params);

	}

	/**
	 * Posts the same 4000 message that a finished voice download sends, for a file that is already
	 * at path, so SetVoiceToDb measures it and updates the database.
	 */
	public void sendHandler(GetMsgResult.Msgs msgs,String fromType,String myid,String msgId,String path){
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		bundle.putString("Receiverid", msgs.Receiverid);
		bundle.putString("Id", msgs.Id);
		bundle.putString("msgId", msgId);
		bundle.putString("time", msgs.Sendtime);
		bundle.putString("name", msgs.Tname);
		bundle.putString("fromType", fromType);
		bundle.putString("uId", myid);
		msg.setData(bundle);
		msg.what = 4000;
		msg.sendToTarget();
	}
	
	/**
	 * Rebuilds the main conversation entry after a deletion. The partner is the sender of a
	 * received message or the recipient of a sent one. The entry whose fromId matches is found,
	 * the remaining messages with that partner are reloaded, and the entry shows the last of them
	 * or is removed.
	 */
	private void ResetMainMsg(ChatMessage message) {
		List<XXTEntity> engist = mainDao.findAllMsgByChat(id);
		XXTEntity entity = null;
		String fromId = "";
		// fromId is only set inside the loop, so with an empty or all-null list it stays "" for
		// the query below.
		for (XXTEntity emsg : engist) {
			if (emsg != null) {
				if (message.getDirection() == 0) {
					fromId = message.getFromId();
				} else {
					fromId = message.getToId();
				}
				if (emsg.getFromId().equals(fromId)) {
					entity = emsg;
					break;
				}
			}
		}
		List<ChatMessage> grouplist = null;
		try {
			grouplist = msgDao.findAllMsgEx(dao, fromId, id, id);
		} catch (SQLException e1) {

			e1.printStackTrace();
		}

		// With messages left, the summary is built from the last one: a sent voice message gives
		// "我：【语音】", and a received text gives its content. The entry's time is set to that
		// message's time.
		if (grouplist != null && grouplist.size() - 1 >= 0) {

			String msgquan = "";
			if (grouplist.get(grouplist.size() - 1).getDirection() == 1) {
				msgquan += "我：";
			}
			if (grouplist.get(grouplist.size() - 1).getMessageType() == 2) {
				msgquan += "【语音】";
			} else if (grouplist.get(grouplist.size() - 1).getMessageType() == 3) {
				msgquan += "【表情】";
			} else if (grouplist.get(grouplist.size() - 1).getMessageType() == 1) {
				msgquan += "【图片】";
			} else if (grouplist.get(grouplist.size() - 1).getMessageType() == 0) {
				msgquan += grouplist.get(grouplist.size() - 1).getContent();
			}
			if (entity != null) {
				entity.setContent(msgquan);
				entity.setTime(grouplist.get(grouplist.size() - 1).getTime());
				mainDao.UpdateXXTEntity(entity);
			}
		} else {
			// With no messages left, the partner is unpinned and the conversation entry is
			// deleted.
			if(entity != null){
				if(entity.getFromId() != null){
					topUtiles.removeTopMsgByUser(entity.getFromId());
				}
				try {
					mainDao.delOneMSG(entity , helperPres.isTeacher(), id, true);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
}
