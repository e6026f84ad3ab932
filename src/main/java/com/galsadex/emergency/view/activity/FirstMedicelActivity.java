/*
 * Shows, read-only, the picture attached to a first medical contact message. onCreate hides the
 * commit button and wires cancel to finish. When the "from" extra is true, it loads the first
 * picture of the SosMsg extra into a zoomable PhotoView.
 */
package com.galsadex.emergency.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.constvalue.HttpRequest;

import uk.co.senab.photoview.PhotoView;

public class FirstMedicelActivity extends BaseActivity {

    private TextView tv_page_title;
    private Button bt_commit;
    private Button bt_cancel;
    protected PhotoView imageView_center;
    private boolean isShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.first_medical);
        tv_page_title=(TextView)findViewById(R.id.tv_page_title) ;
        bt_commit = (Button) findViewById(R.id.bt_commit);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(onClickListener);
        bt_commit.setVisibility(View.GONE);
        // When "from" is false, the image view is never loaded, and only the title and cancel
        // button are active.
        isShow=getIntent().getBooleanExtra("from",false);
        tv_page_title.setText("首次医疗接触详情");
        if(isShow){
            imageView_center = (PhotoView) findViewById(R.id.imageView_center);
            SosMsg sosMsg= (SosMsg) getIntent().getSerializableExtra("sosMsg");
            if(sosMsg.getSend_stutus()==0) {
                loader.displayImage(HttpRequest.BASEPATH+((ImgInfo) sosMsg.getPiclist().get(0)).getUrl(), imageView_center, options);
            }else {
                Log.e("pathurl", "path : " + ((ImgInfo) sosMsg.getPiclist().get(0)).getUrl());
                loader.displayImage("file://" + ((ImgInfo) sosMsg.getPiclist().get(0)).getUrl(), imageView_center, options);
            }
        }
    }
    /**
     * Handles only the cancel button, which closes the screen.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_cancel:
                    finish();
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
