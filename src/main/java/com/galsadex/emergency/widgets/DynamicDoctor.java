/*
 * Renders a group-chat system notice as one line of text plus a date. Notices cover doctors being
 * invited, removed or leaving, a patient being renamed, and live monitoring starting or ending.
 * setData stores the SosMsg and resets the text color. refreshUi then picks the text by message
 * type, and addresses the current user as "you" when the message's docid matches the saved docid.
 * Type 31 swaps the plain text view for a two-color spanned view, whose click handler is set
 * through setSpanOnClickListener. Unknown types, and invite or removal notices with an empty
 * doctor list, show a please-update prompt in another color.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.utils.ToDBCutils;

import java.util.List;

/**
 * 群组消息提示
 */
public class DynamicDoctor extends BaseView {

    /**
     * The view fields are assigned in intView during the superclass constructor, which is why they
     * carry no initializers.
     */
    private TextView aid_invite;
    /**
     * Stays null until setData runs; refreshUi draws nothing before that.
     */
    private SosMsg mMsg = null;
    private TextView aid_date;
    private TextView aid_invite_span;


    public DynamicDoctor(Context context) {
        super(context);
    }

    public DynamicDoctor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicDoctor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.invite_doc;
    }

    @Override
    protected void intView() {
        aid_date = (TextView) findViewById(R.id.aid_invite_date);
        aid_invite = (TextView) findViewById(R.id.aid_invite_txt);
        aid_invite_span = (TextView) findViewById(R.id.aid_invite_txt_style_span);
    }

    @Override
    public void setData(SosMsg msg) {
        this.mMsg = msg;
        // The color is reset on every bind, so a view bound again after an unknown message does
        // not keep the warning color.
        aid_invite.setTextColor(mActivity.getResources().getColor(R.color.backWrite));
    }

    @Override
    public void refreshUi(boolean isDel) {
        if (mMsg != null) {
            aid_invite.setVisibility(View.VISIBLE);
            // setTextSize(float) works in sp. With a saved size of 16, the notice is 13sp and the
            // date 12sp.
            aid_invite.setTextSize(pSize - 3);
            aid_invite_span.setTextSize(pSize - 3);
            aid_invite_span.setVisibility(GONE);
            aid_date.setText(mMsg.getMsgsubmitTime());
            aid_date.setTextSize(pSize - 4);
            String userDocId = SharedPreferencesHelper.getInstance().getDocid();
            // Without a saved docid, nothing after the date is updated and the text views keep
            // their previous content.
            if (userDocId != null) {
                if (mMsg.getType() == 12) {
                    if (mMsg.getDoclst().size() > 0) {
                        StringBuilder builder = new StringBuilder();
                        if (builder.length() > 0) {
                            builder.delete(0, builder.length());//清空当前builder中的内容
                        }
                        List<DocInfoEntity> doclst = mMsg.getDoclst();
                        String docname = mMsg.getDocname();
                        // parseInt throws NumberFormatException if the saved docid is not a
                        // decimal integer. A match means the current user sent the invite, so the
                        // text opens with "you invited".
                        if (mMsg.getDocid() == Integer.parseInt(userDocId)) {
                            // The first entry gets the opening phrase and each later entry a 、
                            // separator; a single entry gives the same text as the index-0 case.
                            // indexOf returns the first equal element, so an entry equal to the
                            // first one also gets the opening phrase.
                            for (final DocInfoEntity info : doclst) {
                                if (doclst.size() == 1) {
                                    builder.append("您邀请" + info.getDocname());
                                } else {
                                    if (doclst.indexOf(info) == 0) {
                                        builder.append("您邀请" + info.getDocname());
                                    } else {
                                        builder.append("、" + info.getDocname());
                                    }
                                }
                            }
                            // Example: for docs [A, B] sent by the current user, this shows
                            // 您邀请A、B加入群聊 ("you invited A, B to join the group chat"), passed
                            // through ToDBCutils.toDBC.
                            aid_invite.setText(ToDBCutils.toDBC(builder + "加入群聊"));
                        } else {
                            for (final DocInfoEntity info : doclst) {
                                if (doclst.size() == 1) {
                                    builder.append(docname + "邀请" + info.getDocname());
                                } else {
                                    if (doclst.indexOf(info) == 0) {
                                        builder.append(docname + "邀请" + info.getDocname());
                                    } else {
                                        builder.append("、" + info.getDocname());
                                    }
                                }
                            }
                            aid_invite.setText(ToDBCutils.toDBC(builder + "加入群聊"));
                        }
                    } else {
                        aid_invite.setTextColor(mActivity.getResources().getColor(R.color.back_button));
                        aid_invite.setText(ToDBCutils.toDBC("未知消息,请更新版本"));
                    }

                } else if (mMsg.getType() == 13) {
                    if (mMsg.getDoclst().size() > 0) {
                        StringBuilder builder2 = new StringBuilder();
                        String docname = mMsg.getDocname();
                        if (builder2.length() > 0) {
                            builder2.delete(0, builder2.length());//清空当前builder中的内容
                        }
                        if (mMsg.getDocid() == Integer.parseInt(userDocId)) {
                            // The removal notice walks the list by index rather than indexOf, so
                            // duplicate entries are each joined with 、.
                            for (int k = 0; k < mMsg.getDoclst().size(); k++) {
                                if (mMsg.getDoclst().size() == 1) {
                                    builder2.append("您将" + mMsg.getDoclst().get(k).getDocname());
                                } else {
                                    if (k == 0) {
                                        builder2.append("您将" + mMsg.getDoclst().get(k).getDocname());
                                    } else {
                                        builder2.append("、" + mMsg.getDoclst().get(k).getDocname());
                                    }
                                }
                            }
                            // Example: for a single entry A removed by the current user, this
                            // shows 您将A移出该群聊.
                            aid_invite.setText(ToDBCutils.toDBC(builder2 + "移出该群聊"));
                        } else {
                            for (int k = 0; k < mMsg.getDoclst().size(); k++) {
                                if (mMsg.getDoclst().size() == 1) {
                                    builder2.append(docname + "将" + mMsg.getDoclst().get(k).getDocname());
                                } else {
                                    if (k == 0) {
                                        builder2.append(docname + "将" + mMsg.getDoclst().get(k).getDocname());
                                    } else {
                                        builder2.append("、" + mMsg.getDoclst().get(k).getDocname());
                                    }
                                }
                            }
                            aid_invite.setText(ToDBCutils.toDBC(builder2 + "移出该群聊"));
                        }
                    } else {
                        aid_invite.setTextColor(mActivity.getResources().getColor(R.color.back_button));
                        aid_invite.setText(ToDBCutils.toDBC("未知消息,请更新版本"));
                    }

                } else if (mMsg.getType() == 14) {
                    // The leave notice uses only the sender's name; the doctor list is not read.
                    aid_invite.setText(ToDBCutils.ToDBC(mMsg.getDocname() + ":退出此群"));
                } else if (mMsg.getType() == 33 && mMsg.getContent() != null) {
                    // This branch is reached only when content is non-null; a type 33 message
                    // without content falls to the final branch and shows the update prompt. Only
                    // the sender part goes through ToDBC, and the new patient name is appended as
                    // it is.
                    aid_invite.setText(ToDBCutils.ToDBC(mMsg.getDocname() + "将急救患者名称修改为:") + mMsg.getContent().getPatientname());
                } else if (mMsg.getType() == 31) {
                    // Live-monitoring notice. The span view is hidden again at the top of each
                    // refreshUi, so other types do not keep it visible.
                    aid_invite.setVisibility(GONE);
                    aid_invite_span.setVisibility(VISIBLE);
                    if (mMsg.getContent() != null)
                        if (mMsg.getContent().getDatatype() == 1) {
                        }
                    String str = "实时监测数据\n点击查看";
                    // The first line is drawn in black and the second in the text color. Tapping
                    // the view runs the listener passed to setSpanOnClickListener.
                    aid_invite_span.setText(getSpan(str, new int[]{R.color.black, R.color.text_color}, new String[]{"实时监测数据", "点击查看"}));
                } else if (mMsg.getType() == 32) {
                    aid_invite.setText("实时监测结束");
                } else if (mMsg.getType() == 34) {
                    aid_invite.setText(ToDBCutils.toDBC(mMsg.getDocname() + "修改了患者的绑定信息"));
                } else {
                    aid_invite.setTextColor(mActivity.getResources().getColor(R.color.back_button));
                    aid_invite.setText(ToDBCutils.toDBC("未知消息,请更新版本"));
                }
            }
        }
    }


    /**
     * Call this only after construction, since aid_invite_span is found in intView. The listener
     * is attached to the span view only, which is visible only for type 31.
     */
    public void setSpanOnClickListener(View.OnClickListener l) {
        aid_invite_span.setOnClickListener(l);
    }

    /**
     * @param content      : 所有的数据
     * @param resIds       : 需要使用的字体颜色
     * @param keywordStrs: 需要改变颜色的字符数组
     */
    SpannableStringBuilder getSpan(String content, int[] resIds, String[] keywordStrs) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // With unequal array lengths, the text comes back with no spans rather than pairing colors
        // with the wrong words.
        if (resIds.length != keywordStrs.length) {
            return builder;
        }
        for (int i = 0; i < keywordStrs.length; i++) {
            // Only the first occurrence of each keyword is colored; a keyword missing from content
            // gives start -1, which setSpan rejects. In the type 31 text, the first keyword spans
            // 0–6 and the second 7–11, after the newline at index 6.
            int start = content.indexOf(keywordStrs[i]);
            int end = start + keywordStrs[i].length();
            // resIds are color resource ids, resolved through this view's resources.
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(resIds[i]));
            builder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

}
