/*
 * Binds the attachment grid of SubmitAidInfoActivity, where each item is a path string. A path is
 * treated as audio when it contains "mp3" and as an image otherwise. The adapter reads and changes
 * the host activity's fields directly (isShow, mp3list, patjlist, mp3pathlist, mp3Time,
 * totalList). When isShow is true the grid is read-only: images load from the server base path,
 * and taps either play stored audio or open PhotoActivity. When isShow is false the grid edits
 * local files: each item gets a delete button that removes it from the activity's lists and
 * refreshes the grid, and taps either play the recording or open PhotoActivity for a result.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.view.activity.PhotoActivity;
import com.galsadex.emergency.view.activity.SubmitAidInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class NewGridAdapter extends IVTCommonAdapter<String> {
    private DisplayImageOptions options;

    public NewGridAdapter(Context mContext, List<String> datas, int layoutId) {
        super(mContext, datas, layoutId);
        options = MyApplication.getInstance().getLoadUtils().getOptions();
    }

    @Override
    public void convert(final IVTViewHolder ivtViewHolder, String itemBean) {
        final String path = itemBean;
        // The cast throws ClassCastException if mContext is any other Context.
        if (((SubmitAidInfoActivity) mContext).isShow) {
            ivtViewHolder.findItemChildView(R.id.grida_delete).setVisibility(View.GONE);
            // This is a substring test, so a path with "mp3" anywhere in it counts as audio.
            if (path != null && path.contains("mp3")) {
                ivtViewHolder.setImageResource(R.id.grida_image, options, "drawable://2130837742");
                ivtViewHolder.findItemChildView(R.id.timer).setVisibility(View.VISIBLE);
                // Looks up the stored audio record by its path. The item is dimmed to half opacity
                // until that record has a local file.
                MP3InfoEntity mp3 = EmergencyDBManager.getInstance().selectMp3(path);
                if (TextUtils.isEmpty(mp3.getLocalUrl())) {
                    ivtViewHolder.getmConvertView().setAlpha(0.5f);
                } else {
                    ivtViewHolder.getmConvertView().setAlpha(1.0f);
                }
                // The duration label comes from the mp3list entry whose url equals the path. With
                // no match, the timer text is not set here.
                for (MP3InfoEntity mp3InfoEntity : ((SubmitAidInfoActivity) mContext).mp3list) {
                    if (path.equals(mp3InfoEntity.getUrl())) {
                        ivtViewHolder.setText(R.id.timer, mp3InfoEntity.getDuration() + "s");
                    }
                }
            } else if (path != null && !path.contains("mp3")) {
                // A remote image URL is the server base path plus the stored path. It is added to
                // patjlist once, so PhotoActivity receives each picture shown.
                String urlPic = HttpRequest.BASEPATH + path;
                ivtViewHolder.setImageResource(R.id.grida_image, options, urlPic);
                if (!((SubmitAidInfoActivity) mContext).patjlist.contains(urlPic)) {
                    ((SubmitAidInfoActivity) mContext).patjlist.add(urlPic);
                }
            }

            ivtViewHolder.findItemChildView(R.id.grida_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (path != null && path.contains("mp3")) {
                        MP3InfoEntity mp3 = EmergencyDBManager.getInstance().selectMp3(path);
                        // Plays only when a local copy exists. Otherwise the tap does nothing.
                        if (!TextUtils.isEmpty(mp3.getLocalUrl())) {
                            ((SubmitAidInfoActivity) mContext).playVoice(mp3.getLocalUrl());
                        }
                    } else {
                        Intent intent = new Intent(mContext, PhotoActivity.class);
                        intent.putStringArrayListExtra("picPath", (ArrayList<String>) ((SubmitAidInfoActivity) mContext).patjlist);
                        // The "where" extra is set to true only in read-only mode.
                        intent.putExtra("where", true);
                        ((SubmitAidInfoActivity) mContext).startActivity(intent);
                    }
                }
            });
        } else {
            if (path != null && path.contains("mp3")) {
                ivtViewHolder.findItemChildView(R.id.grida_delete).setVisibility(View.VISIBLE);
                ivtViewHolder.setImageResource(R.id.grida_image, options, "drawable://2130837742");
                ivtViewHolder.findItemChildView(R.id.timer).setVisibility(View.VISIBLE);
                // mp3pathlist and mp3Time are parallel lists. The path at index 1 shows
                // mp3Time.get(1) + "s".
                for (int i = 0; i < ((SubmitAidInfoActivity) mContext).mp3pathlist.size(); i++) {
                    if (path.equals(((SubmitAidInfoActivity) mContext).mp3pathlist.get(i))) {
                        ivtViewHolder.setText(R.id.timer, ((SubmitAidInfoActivity) mContext).mp3Time.get(i) + "s");
                        break;
                    }
                }
            } else {
                ivtViewHolder.findItemChildView(R.id.grida_delete).setVisibility(View.VISIBLE);
                ivtViewHolder.findItemChildView(R.id.timer).setVisibility(View.GONE);
                ivtViewHolder.setImageResource(R.id.grida_image, options, "file://" + path);
            }

            if (path != null && path.contains("mp3")) {
                ivtViewHolder.findItemChildView(R.id.grida_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the duration by index and the path by value so the parallel
                        // lists stay in step. The path is then dropped from totalList before the
                        // grid refreshes.
                        for (int i = 0; i < ((SubmitAidInfoActivity) mContext).mp3pathlist.size(); i++) {
                            if (path.equals(((SubmitAidInfoActivity) mContext).mp3pathlist.get(i))) {
                                ((SubmitAidInfoActivity) mContext).mp3Time.remove(i);
                                ((SubmitAidInfoActivity) mContext).mp3pathlist.remove(path);
                            }
                        }
                        ((SubmitAidInfoActivity) mContext).totalList.remove(path);
                        NewGridAdapter.this.notifyDataSetChanged();
                    }
                });
            } else {
                ivtViewHolder.findItemChildView(R.id.grida_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops a matching picture path from patjlist, then from totalList, and
                        // refreshes the grid.
                        for (int i = 0; i < ((SubmitAidInfoActivity) mContext).patjlist.size(); i++) {
                            if (path.equals(((SubmitAidInfoActivity) mContext).patjlist.get(i))) {
                                ((SubmitAidInfoActivity) mContext).patjlist.remove(path);
                            }
                        }
                        ((SubmitAidInfoActivity) mContext).totalList.remove(path);
                        NewGridAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            ivtViewHolder.findItemChildView(R.id.grida_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int size = ((SubmitAidInfoActivity) mContext).patjlist.size();
                    // Returns without doing anything while the activity holds no pictures and no
                    // recordings.
                    if (size + ((SubmitAidInfoActivity) mContext).mp3pathlist.size() == 0) {
                        return;
                    }
                    if (path.contains("mp3")) {
                        ((SubmitAidInfoActivity) mContext).playRecorder(path);
                    } else {
                        Intent intent = new Intent(((SubmitAidInfoActivity) mContext), PhotoActivity.class);
                        // Opens PhotoActivity with the current picture list, using request code 3.
                        intent.putStringArrayListExtra("picPath", (ArrayList<String>) ((SubmitAidInfoActivity) mContext).patjlist);
                        ((SubmitAidInfoActivity) mContext).startActivityForResult(intent, 3);
                    }
                }
            });
        }
    }
}
