/*
 * Lists the device's images grouped by folder and opens ImageGridActivity with the chosen folder's
 * photos. When that returns RESULT_OK, this screen finishes with the same result intent. The
 * grouping comes from loadAlbums, a static method that reads MediaStore and builds AlbumInfo
 * objects holding PhotoInfo lists. The shared ThumbnailsUtil map is rebuilt before the list is
 * built.
 */
package com.galsadex.emergency.view.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.AlbumInfo;
import com.galsadex.emergency.bean.PhotoInfo;
import com.galsadex.emergency.utils.ThumbnailsUtil;
import com.galsadex.emergency.view.adapter.NewImageBucketAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：按文件夹列出系统图片，选中一个文件夹后进入ImageGridActivity选图，
 * 选中的图片路径("Path")原样返回给调用者
 */
public class AlbumsActivity extends BaseActivity {

    private List<AlbumInfo> albums;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_albums);
        findViewById(R.id.albums_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Rebuilding the thumbnail map first means that lookups made while the list is shown see
        // the current system thumbnails.
        ThumbnailsUtil.load(this);
        albums = loadAlbums(this);
        ListView listView = (ListView) findViewById(R.id.albums_list);
        listView.setEmptyView(findViewById(R.id.albums_empty));
        listView.setAdapter(new NewImageBucketAdapter(this, albums, R.layout.item_image_bucket));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AlbumsActivity.this, ImageGridActivity.class);
                // The photo list is passed as a Serializable extra, so its runtime class has to
                // implement Serializable or the cast fails.
                intent.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, (Serializable) albums.get(position).getList());
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * 从MediaStore读取所有图片(跳过已不存在的文件)，按所在文件夹分组，最新的在前；
     * 设置里选头像的AlbumSingleActivity也用它
     */
    public static List<AlbumInfo> loadAlbums(Context context) {
        List<AlbumInfo> albums = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor == null) {
            return albums;
        }
        // Rows arrive newest first and LinkedHashMap keeps insertion order, so albums come out
        // ordered by their newest image, and each album's cover id and path come from that newest
        // image.
        Map<String, AlbumInfo> map = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            String path = cursor.getString(1);
            // Rows whose file has been deleted but is still indexed are skipped, so no album is
            // ever created empty.
            if (path == null || !new File(path).exists()) {
                continue;
            }
            // A null bucket name is a valid LinkedHashMap key, so images without a bucket name
            // still group together.
            String bucket = cursor.getString(2);
            PhotoInfo photo = new PhotoInfo();
            photo.setImage_id(cursor.getInt(0));
            photo.setPath_absolute(path);
            photo.setPath_file("file://" + path);
            AlbumInfo album = map.get(bucket);
            if (album == null) {
                album = new AlbumInfo();
                album.setName_album(bucket);
                album.setImage_id(photo.getImage_id());
                album.setPath_file(photo.getPath_file());
                map.put(bucket, album);
            }
            album.getList().add(photo);
        }
        cursor.close();
        albums.addAll(map.values());
        return albums;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when opening ImageGridActivity; a cancel there leaves
        // this list open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
