/*
 * Lets the user pick an avatar in two steps: this screen lists the phone's image folders, and
 * tapping one opens ImageGridSingleActivity with that folder's images. The album list is loaded
 * once in onCreate and kept in a field, so the click handler can index into the same list the
 * adapter shows. If the grid screen reports a finished upload, its result is handed back to this
 * screen's caller and both screens close. Any other result leaves this screen open so another
 * folder can be chosen.
 */
package com.galsadex.emergency.view.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.AlbumInfo;
import com.galsadex.emergency.utils.ThumbnailsUtil;
import com.galsadex.emergency.view.activity.AlbumsActivity;
import com.galsadex.emergency.view.activity.BaseActivity;
import com.galsadex.emergency.view.adapter.NewImageBucketAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * 选择头像：列出手机中的图片文件夹，点开一个进入单选的图片列表(ImageGridSingleActivity)
 */
public class AlbumSingleActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that lets onActivityResult pick out replies from the image grid.
	 */
	private static final int CALL_IMAGE_GRID_CODE = 102;
	/**
	 * Same list instance the adapter displays, so a clicked position maps straight to its
	 * AlbumInfo.
	 */
	private List<AlbumInfo> albums;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_albums);
		findViewById(R.id.albums_back).setOnClickListener(this);

		// Called before loadAlbums builds the folder list.
		ThumbnailsUtil.load(this);
		albums = AlbumsActivity.loadAlbums(this);
		ListView listView = (ListView) findViewById(R.id.albums_list);
		// When loadAlbums returns no folders, the albums_empty view is shown in place of the list.
		listView.setEmptyView(findViewById(R.id.albums_empty));
		listView.setAdapter(new NewImageBucketAdapter(this, albums, R.layout.item_image_bucket));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AlbumSingleActivity.this, ImageGridSingleActivity.class);
				// The folder's image list travels as a Serializable extra, so the cast throws
				// ClassCastException at click time if the runtime list type is not serializable.
				intent.putExtra(ImageGridSingleActivity.EXTRA_IMAGE_LIST, (Serializable) albums.get(position).getList());
				startActivityForResult(intent, CALL_IMAGE_GRID_CODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 裁剪好的头像路径原样交给调用者(ModifyActivity)
		if (requestCode == CALL_IMAGE_GRID_CODE && resultCode == CropImageActivity.UPLOAD_USER_PIC_OK) {
			// The result code and intent are forwarded unchanged. Finishing here removes the
			// picker from the back stack, so the caller sees the result directly.
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.albums_back) {
			finish();
		}
	}
}
