/*
 * Builds XML request documents for the emergency server and hands the encoded bytes to
 * DataSendHelper for delivery. Callers pass an operation code and the data it needs to
 * submitOperate or submitOperateDeleDoct. These wrap the arguments in a Runnable and post it to a
 * private worker thread. Each Runnable writes an APP root holding the Method name from getMethod,
 * the sosid and docid, then a version or type element, then a body picked by the code through the
 * private serialize and handle helpers. One XmlSerializer field is created lazily and reused by
 * every job, which relies on all jobs running one at a time on the same looper. login and logout
 * pass straight through to the TCP service.
 */
package com.galsadex.emergency.tcp;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.util.Xml;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.bean.CT;
import com.galsadex.emergency.bean.CZRS;
import com.galsadex.emergency.bean.Complication;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.bean.DoctorInfo;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.JiZhenCT;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.NIHSS;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.bean.XTRS;
import com.galsadex.emergency.utils.Bimp;
import com.galsadex.emergency.utils.FileUtils;
import com.galsadex.emergency.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 构造XML发送数据到服务器
 */
public class XMLFactory {
    /**
     * Bound to the looper of the HandlerThread started in the constructor, so every posted send
     * job runs off the caller's thread and strictly in posting order.
     */
    private final Handler mHandler;//用于处理发送事件
    /**
     * Created on first use inside a run method and then reused. Each job calls setOutput on it
     * again, which points it at that job's fresh buffer before any tag is written. Only the worker
     * thread touches it.
     */
    private XmlSerializer serializer;

    /**
     * Every finished document, or null after a failure, goes to this helper's sendDataToServer
     * together with the message it was built from.
     */
    private DataSendHelper dataSendHelper = DataSendHelper.getInstance();
    /**
     * Read once, when the factory is constructed, from the application object. login and logout
     * use whatever reference the application returned at that moment.
     */
    private TCPCommunicationService mTcp = MyApplication.getInstance().getTcpService();
    private static final String TAG = "XMLFactory";

	/*
     * 创建事件处理
	 */

    public XMLFactory() {
        // The thread must be started before getLooper is called, otherwise there is no looper to
        // bind the Handler to.
        HandlerThread worker = new HandlerThread(TAG);
        worker.start();
        mHandler = new Handler(worker.getLooper());
    }

    /**
     * Returns at once; the arguments are captured in a sendRunnable and the XML is built and sent
     * later on the worker thread. Arguments a given code does not need are simply carried along,
     * e.g. doclist matters only for codes 12 and 13 and new_owner_docid only for 17.
     */
    public void submitOperate(final int method, final int sosid, final int docid, final SosMsg sosMsg,
                              final int sostype, final List<DoctorInfo> doclist, final String text, final MP3InfoEntity mp3Info, final int new_owner_docid) {
        // Jobs from both submit methods share one message queue, so a job posted later is always
        // serialized and sent after an earlier one.
        mHandler.post(new sendRunnable(method, sosid, docid, sosMsg, sostype, doclist, text, mp3Info, new_owner_docid));
    }

    /**
     * Like submitOperate but with DocInfoEntity doctors. The posted sendOnlyOneRunnable builds a
     * body only for code 13, where doclist becomes a deletelist of docid elements; any other code
     * yields just the header elements.
     */
    public void submitOperateDeleDoct(final int method, final int sosid, final int docid, final SosMsg sosMsg,
                                      final int sostype, final List<DocInfoEntity> doclist, final String text, final MP3InfoEntity mp3Info, final int new_owner_docid) {
        mHandler.post(new sendOnlyOneRunnable(method, sosid, docid, sosMsg, sostype, doclist, text, mp3Info, new_owner_docid));
    }


    /**
     * 把病人基本信息序列化
     *
     * @param sosMsg     需要序列化的对象
     * @param serializer xml构造器
     * @throws IOException
     */
    private void serializePatientInfo(SosMsg sosMsg, XmlSerializer serializer) throws IOException {
        // Writes exactly two flat elements, hospitalid then deviceserial, directly under APP. It
        // is reached only for code 34, whose header in sendRunnable carries version instead of
        // type.
        serializer.startTag(null, "hospitalid");
        serializer.text(sosMsg.getHospitalid());
        serializer.endTag(null, "hospitalid");
        serializer.startTag(null, "deviceserial");
        serializer.text(sosMsg.getDeviceserial());
        serializer.endTag(null, "deviceserial");
    }

    /**
     * Maps an operation code to the Method name sent in the header. Seventeen codes share
     * SubmitAEmergencyMsg and the rest get their own name. A code not listed, such as 15 or 29,
     * leaves the empty string, so the document goes out with an empty Method element. Example:
     * getMethod(26) returns "JiZhenCT" and getMethod(16) returns "".
     */
    private String getMethod(int i) {
        String method = "";
        switch (i) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 30:
                // The sendRunnable switch splits these further: 18 sends one voice clip, 19 one
                // text, and the others go through submitEmerMsg.
                method = "SubmitAEmergencyMsg";
                break;
            case 9:// 申请导管室
                method = "ApplyCatheterizationRoom";
                break;
            case 10:// 确认导管室
                method = "ConfirmCatheterizationRoom";
                break;
            case 12:// 分配医生
                method = "AssignDoctors";
                break;
            case 13:// 删除医生
                method = "DeleteDoctors";
                break;
            case 14:// 退出
                method = "QuitDoctor";
                break;
            case 17:// 院内路由
                method = "AssignAHospital";
                break;
            case 25:// CT
                method = "StrokeCT";
                break;
            case 26:// 急诊CT
                method = "JiZhenCT";
                break;
            case 27:// 溶栓
                method = "XTRS";
                break;
            case 28:
                method = "CZRS";
                break;
            case 33:// 修改名字
                method = "UpdateSOSInfo";
                break;
            case 34:// 患者基本信息
                method = "SubmitABasicMsg";
                break;
        }
        return method;
    }

    /**
     * 组装急救消息（病例、图片、声音、文本）
     *
     * @param sosMsg     需要序列化的对象
     * @param serializer Xml构造器
     * @throws IOException
     */
    private void submitEmerMsg(SosMsg sosMsg, XmlSerializer serializer) throws IOException {
        // A null message throws NullPointerException. Inside a send job that lands in the generic
        // catch, so sendDataToServer is called with null data.
        if (sosMsg != null) {
            // Child order inside NewDataSet is fixed: content when present, then img, then mp3,
            // then the optional txt.
            serializer.startTag(null, "NewDataSet");
            // 病例
            handleContent(sosMsg, serializer);
            // pic
            serializer.startTag(null, "img");
            // num is the list size read before the loop, so it matches the number of imgFile
            // children. An empty list still writes an img element with num "0", and a null list
            // throws from size().
            serializer.attribute(null, "num", int2String(sosMsg.getPiclist().size()));
            for (ImgInfo img : sosMsg.getPiclist()) {
                serializer.startTag(null, "imgFile");
                // Each entry's URL is passed to Bimp.handleImag, and the string it returns becomes
                // the element text.
                serializer.text(Bimp.handleImag(img.getUrl()));
                serializer.endTag(null, "imgFile");
            }
            serializer.endTag(null, "img");
            // voice
            serializer.startTag(null, "mp3");
            serializer.attribute(null, "num", int2String(sosMsg.getMp3list().size()));
            // Each recording adds mp3data, the Base64 of the file at its URL, and mp3duration as a
            // decimal string. A missing file gives empty mp3data rather than stopping the message.
            for (MP3InfoEntity mp3 : sosMsg.getMp3list()) {
                serializer.startTag(null, "mp3File");
                serializer.startTag(null, "mp3data");
                serializer.text(file2StrByBase64(mp3.getUrl()));// 声音
                serializer.endTag(null, "mp3data");
                serializer.startTag(null, "mp3duration");
                serializer.text(int2String(mp3.getDuration()));// 声音
                serializer.endTag(null, "mp3duration");
                serializer.endTag(null, "mp3File");
            }
            serializer.endTag(null, "mp3");
            // text
            if (sosMsg.getText() != null) {
                serializer.startTag(null, "txt");
                serializer.text(FileUtils.string2Json(sosMsg.getText()));
                serializer.endTag(null, "txt");
            }
            // Closing NewDataSet here pairs with the start tag above; every nested tag has already
            // been closed by this point.
            serializer.endTag(null, "NewDataSet");
        } else {
            throw new NullPointerException("sosMsg为空");
        }
    }

    /**
     * Writes the content element, whose children depend on the message type. Type 30 is checked
     * first and writes only FMCTime from the submit time, even when there is no details entity.
     * For any other type a null entity writes no content element at all. A type without a case
     * below, such as 1 or 7, writes an empty content element.
     */
    private void handleContent(SosMsg sosMsg, XmlSerializer serializer) throws IOException {
        if (sosMsg.getType() == 30) {
            serializer.startTag(null, "content");
            serializer.startTag(null, "FMCTime");
            serializer.text(sosMsg.getMsgsubmitTime());
            serializer.endTag(null, "FMCTime");
            serializer.endTag(null, "content");
        } else {
            SosdDetailsEntity entity = sosMsg.getContent();
            if (entity != null) {
                serializer.startTag(null, "content");
                switch (sosMsg.getType()) {
                    // Type 3 writes seven string fields from the entity, yishi through xinlv, in
                    // this order.
                    case 3:
                        serializer.startTag(null, "yishi");
                        serializer.text(entity.getYishi());
                        serializer.endTag(null, "yishi");
                        serializer.startTag(null, "huxi");
                        serializer.text(entity.getHuxi());
                        serializer.endTag(null, "huxi");
                        serializer.startTag(null, "maibo");
                        serializer.text(entity.getMaibo());
                        serializer.endTag(null, "maibo");
                        serializer.startTag(null, "tiwen");
                        serializer.text(entity.getTiwen());
                        serializer.endTag(null, "tiwen");
                        serializer.startTag(null, "gaoya");
                        serializer.text(entity.getGaoya());
                        serializer.endTag(null, "gaoya");
                        serializer.startTag(null, "diya");
                        serializer.text(entity.getDiya());
                        serializer.endTag(null, "diya");
                        serializer.startTag(null, "xinlv");
                        serializer.text(entity.getXinlv());
                        serializer.endTag(null, "xinlv");
                        break;
                    // Type 4 writes seven string fields, jigai through Cr, in this order.
                    case 4:
                        serializer.startTag(null, "jigai");
                        serializer.text(entity.getJigai());
                        serializer.endTag(null, "jigai");
                        serializer.startTag(null, "baogao");
                        serializer.text(entity.getBaogao());
                        serializer.endTag(null, "baogao");
                        serializer.startTag(null, "killip");
                        serializer.text(entity.getKillip());
                        serializer.endTag(null, "killip");
                        serializer.startTag(null, "cTnI");
                        serializer.text(entity.getcTnI());
                        serializer.endTag(null, "cTnI");
                        serializer.startTag(null, "Myo");
                        serializer.text(entity.getMyo());
                        serializer.endTag(null, "Myo");
                        serializer.startTag(null, "CKMB");
                        serializer.text(entity.getCKMB());
                        serializer.endTag(null, "CKMB");
                        serializer.startTag(null, "Cr");
                        serializer.text(entity.getCr());
                        serializer.endTag(null, "Cr");
                        break;
                    // Types 5 and 6 share these five fields; only type 6 adds asptime after them.
                    case 5:
                    case 6:
                        serializer.startTag(null, "mdtype");
                        serializer.text(entity.getMdtype());
                        serializer.endTag(null, "mdtype");
                        serializer.startTag(null, "jiliang");
                        serializer.text(entity.getJiliang());
                        serializer.endTag(null, "jiliang");
                        serializer.startTag(null, "asp");
                        serializer.text(entity.getAsp());
                        serializer.endTag(null, "asp");
                        serializer.startTag(null, "ato");
                        serializer.text(entity.getAto());
                        serializer.endTag(null, "ato");
                        serializer.startTag(null, "rsh");
                        serializer.text(entity.getRsh());
                        serializer.endTag(null, "rsh");
                        if (sosMsg.getType() == 6) {
                            serializer.startTag(null, "asptime");
                            serializer.text(entity.getAsptime());
                            serializer.endTag(null, "asptime");
                        }
                        break;
                    case 11:// 溶栓记录
                        serializer.startTag(null, "result");
                        serializer.text(entity.getResult());
                        serializer.endTag(null, "result");
                        break;
                    // Type 20: age is an int and goes through int2String, while the other five
                    // fields are strings written as returned.
                    case 20:
                        serializer.startTag(null, "age");
                        serializer.text(int2String(entity.getAge()));
                        serializer.endTag(null, "age");
                        serializer.startTag(null, "gaoya");
                        serializer.text(entity.getGaoya());
                        serializer.endTag(null, "gaoya");
                        serializer.startTag(null, "xinlv");
                        serializer.text(entity.getXinlv());
                        serializer.endTag(null, "xinlv");
                        serializer.startTag(null, "Cr");
                        serializer.text(entity.getCr());
                        serializer.endTag(null, "Cr");
                        serializer.startTag(null, "killip");
                        serializer.text(entity.getKillip());
                        serializer.endTag(null, "killip");
                        serializer.startTag(null, "GraceAuxiliary");
                        serializer.text(entity.getGraceAuxiliary());
                        serializer.endTag(null, "GraceAuxiliary");
                        break;
                    case 21:// NIHSS
                        hanleNIHSS(entity, serializer);
                        break;
                    // Type 22 writes the entity's own sostype, not the sostype argument given to
                    // the send job.
                    case 22:
                        serializer.startTag(null, "sostype");
                        serializer.text(int2String(entity.getSostype()));
                        serializer.endTag(null, "sostype");
                        break;
                    case 23:// 并发症
                        handleComplication(serializer, entity);
                        break;
                    case 24:// 球囊时间
                        serializer.startTag(null, "QiuNangTime");
                        serializer.text(entity.getQiuNangTime());
                        serializer.endTag(null, "QiuNangTime");
                        break;
                    default:
                        break;
                }
                // Closes content for every non-30 type that had an entity, including those that
                // wrote no children.
                serializer.endTag(null, "content");
            }
        }
    }

    /**
     * Writes one complication element per list entry, each with type, time and address children;
     * type and address are ints turned into decimal text. An empty list gives an empty
     * complicationlist, and a null list throws from size().
     */
    private void handleComplication(XmlSerializer serializer, SosdDetailsEntity entity) throws IOException {
        List<Complication> list = entity.getComplicationlist();
        int size = list.size();
        if (size >= 0) {
            serializer.startTag(null, "complicationlist");
            for (Complication complication : list) {
                serializer.startTag(null, "complication");
                serializer.startTag(null, "type");
                serializer.text(int2String(complication.getType()));
                serializer.endTag(null, "type");
                serializer.startTag(null, "time");
                serializer.text(complication.getTime());
                serializer.endTag(null, "time");
                serializer.startTag(null, "address");
                serializer.text(int2String(complication.getAddress()));
                serializer.endTag(null, "address");
                serializer.endTag(null, "complication");
            }
            serializer.endTag(null, "complicationlist");
        }
    }

    /**
     * Writes nothing when the entity has no NIHSS object. Otherwise it writes fifteen numeric
     * score elements, 1A through 11, then the fifteen matching txt elements in the same order.
     */
    private void hanleNIHSS(SosdDetailsEntity entity, XmlSerializer serializer) throws IOException {
        NIHSS nihss = entity.getNIHSS();
        if (nihss != null) {
            // NIHSS
            serializer.startTag(null, "NIHSS1A");
            serializer.text(int2String(nihss.getNIHSS1A()));
            serializer.endTag(null, "NIHSS1A");
            serializer.startTag(null, "NIHSS1B");
            serializer.text(int2String(nihss.getNIHSS1B()));
            serializer.endTag(null, "NIHSS1B");
            serializer.startTag(null, "NIHSS1C");
            serializer.text(int2String(nihss.getNIHSS1C()));
            serializer.endTag(null, "NIHSS1C");
            serializer.startTag(null, "NIHSS2");
            serializer.text(int2String(nihss.getNIHSS2()));
            serializer.endTag(null, "NIHSS2");
            serializer.startTag(null, "NIHSS3");
            serializer.text(int2String(nihss.getNIHSS3()));
            serializer.endTag(null, "NIHSS3");
            serializer.startTag(null, "NIHSS4");
            serializer.text(int2String(nihss.getNIHSS4()));
            serializer.endTag(null, "NIHSS4");
            serializer.startTag(null, "NIHSS5A");
            serializer.text(int2String(nihss.getNIHSS5A()));
            serializer.endTag(null, "NIHSS5A");
            serializer.startTag(null, "NIHSS5B");
            serializer.text(int2String(nihss.getNIHSS5B()));
            serializer.endTag(null, "NIHSS5B");
            serializer.startTag(null, "NIHSS6A");
            serializer.text(int2String(nihss.getNIHSS6A()));
            serializer.endTag(null, "NIHSS6A");
            serializer.startTag(null, "NIHSS6B");
            serializer.text(int2String(nihss.getNIHSS6B()));
            serializer.endTag(null, "NIHSS6B");
            serializer.startTag(null, "NIHSS7");
            serializer.text(int2String(nihss.getNIHSS7()));
            serializer.endTag(null, "NIHSS7");
            serializer.startTag(null, "NIHSS8");
            serializer.text(int2String(nihss.getNIHSS8()));
            serializer.endTag(null, "NIHSS8");

            serializer.startTag(null, "NIHSS9");
            serializer.text(int2String(nihss.getNIHSS9()));
            serializer.endTag(null, "NIHSS9");

            serializer.startTag(null, "NIHSS10");
            serializer.text(int2String(nihss.getNIHSS10()));
            serializer.endTag(null, "NIHSS10");
            serializer.startTag(null, "NIHSS11");
            serializer.text(int2String(nihss.getNIHSS11()));
            serializer.endTag(null, "NIHSS11");

            // NIHSS-TXT
            serializer.startTag(null, "NIHSS1Atxt");
            serializer.text(FileUtils.string2Json(nihss.getNIHSS1Atxt()));
            serializer.endTag(null, "NIHSS1Atxt");
            serializer.startTag(null, "NIHSS1Btxt");
            serializer.text(FileUtils.string2Json(nihss.getNIHSS1Btxt()));
            serializer.endTag(null, "NIHSS1Btxt");
            serializer.startTag(null, "NIHSS1Ctxt");
            serializer.text(FileUtils.string2Json(nihss.getNIHSS1Ctxt()));
            serializer.endTag(null, "NIHSS1Ctxt");
            serializer.startTag(null, "NIHSS2txt");
            serializer.text(FileUtils.string2Json(nihss.getNIHSS2txt()));
            serializer.endTag(null, "NIHSS2txt");
            serializer.startTag(null, "NIHSS3txt");
            serializer.text(FileUtils.string2Json(nihss.getNIHSS3txt()));
            serializer.endTag(null, "NIHSS3txt");
            serializer.startTag(null, "NIHSS4txt");
            serializer.text(FileUtils.string2Json(nihss.getNIHSS4txt()));
            serializer.endTag(null, "NIHSS4txt");
            serializer.startTag(null, "NIHSS5Atxt");
            serializer.text(FileUtils.string2Json(nihss.getNIHSS5Atxt()));
            serializer.endTag(null, "NIHSS5Atxt");
            serializer.startTag(null, "NIHSS5Btxt");
            serializer.text(FileUtils.string2Json(nihss.getNIHSS5Btxt()));
            serializer.endTag(null, "NIHSS5Btxt");
            serializer.startTag(null, "NIHSS6Atxt");
            serializer.text(FileUtils.string2Json(nihss.getNIHSS6Atxt()));
            serializer.endTag(null, "NIHSS6Atxt");
            serializer.startTag(null, "NIHSS6Btxt");
            serializer.text(FileUtils.string2Json((nihss.getNIHSS6Btxt())));
            serializer.endTag(null, "NIHSS6Btxt");
            serializer.startTag(null, "NIHSS7txt");
            serializer.text(FileUtils.string2Json(nihss.getNIHSS7txt()));
            serializer.endTag(null, "NIHSS7txt");
            serializer.startTag(null, "NIHSS8txt");
            serializer.text(FileUtils.string2Json(nihss.getNIHSS8txt()));
            serializer.endTag(null, "NIHSS8txt");

            serializer.startTag(null, "NIHSS9txt");
            serializer.text(FileUtils.string2Json(nihss.getNIHSS9txt()));
            serializer.endTag(null, "NIHSS9txt");
            serializer.startTag(null, "NIHSS10txt");
            serializer.text(FileUtils.string2Json(nihss.getNIHSS10txt()));
            serializer.endTag(null, "NIHSS10txt");
            serializer.startTag(null, "NIHSS11txt");
            serializer.text(FileUtils.string2Json(nihss.getNIHSS11txt()));
            serializer.endTag(null, "NIHSS11txt");
        }
    }

    /**
     * Body for code 25, written directly under APP and not wrapped in NewDataSet or content. A
     * null content entity or null CT object writes nothing, so the document carries only the
     * header. Otherwise it writes a YQCT group of four elements, then a CT group of ten.
     */
    private void handleCT(SosMsg sosMsg, XmlSerializer serializer) throws IOException {
        SosdDetailsEntity entity = sosMsg.getContent();
        CT ctTemp = null;
        if (entity != null) {
            ctTemp = entity.getCT();
        }
        if (ctTemp != null) {
            serializer.startTag(null, "YQCTHave");
            serializer.text(int2String(ctTemp.getYQCTHave()));
            serializer.endTag(null, "YQCTHave");
            serializer.startTag(null, "YQCTTime1");
            serializer.text(ctTemp.getYQCTTime1());
            serializer.endTag(null, "YQCTTime1");
            serializer.startTag(null, "YQCTTime2");
            serializer.text(ctTemp.getYQCTTime2());
            serializer.endTag(null, "YQCTTime2");
            serializer.startTag(null, "YQCTDiagnosis");
            serializer.text(FileUtils.string2Json(ctTemp.getYQCTDiagnosis()));
            serializer.endTag(null, "YQCTDiagnosis");

            // The CT group starts here. Int fields go through int2String and the diagnosis through
            // string2Json; the seven time strings are written as returned.
            serializer.startTag(null, "CTHave");
            serializer.text(int2String(ctTemp.getCTHave()));
            serializer.endTag(null, "CTHave");
            serializer.startTag(null, "CTType");
            serializer.text(int2String(ctTemp.getCTType()));
            serializer.endTag(null, "CTType");
            serializer.startTag(null, "CTTime1");
            serializer.text(ctTemp.getCTTime1());
            serializer.endTag(null, "CTTime1");
            serializer.startTag(null, "CTTime2");
            serializer.text(ctTemp.getCTTime2());
            serializer.endTag(null, "CTTime2");
            serializer.startTag(null, "CTTime3");
            serializer.text(ctTemp.getCTTime3());
            serializer.endTag(null, "CTTime3");
            serializer.startTag(null, "CTTime4");
            serializer.text(ctTemp.getCTTime4());
            serializer.endTag(null, "CTTime4");
            serializer.startTag(null, "CTTime5");
            serializer.text(ctTemp.getCTTime5());
            serializer.endTag(null, "CTTime5");
            serializer.startTag(null, "CTTime6");
            serializer.text(ctTemp.getCTTime6());
            serializer.endTag(null, "CTTime6");
            serializer.startTag(null, "CTTime7");
            serializer.text(ctTemp.getCTTime7());
            serializer.endTag(null, "CTTime7");
            serializer.startTag(null, "CTDiagnosis");
            serializer.text(FileUtils.string2Json(ctTemp.getCTDiagnosis()));
            serializer.endTag(null, "CTDiagnosis");
        }
    }

    /**
     * Body for code 26: six time strings directly under APP. It is skipped entirely when the
     * entity or its JiZhenCT object is null.
     */
    private void handleJiZhenCT(SosMsg sosMsg, XmlSerializer serializer) throws IOException {
        SosdDetailsEntity entity = sosMsg.getContent();
        JiZhenCT jiZhen = null;
        if (entity != null) {
            jiZhen = entity.getJiZhenCT();
        }
        if (jiZhen != null) {
            serializer.startTag(null, "NoticeCTTime");
            serializer.text(jiZhen.getNoticeCTTime());
            serializer.endTag(null, "NoticeCTTime");
            serializer.startTag(null, "CTReplyTime");
            serializer.text(jiZhen.getCTReplyTime());
            serializer.endTag(null, "CTReplyTime");
            serializer.startTag(null, "CTComeTime");
            serializer.text(jiZhen.getCTComeTime());
            serializer.endTag(null, "CTComeTime");
            serializer.startTag(null, "PaiComeTime");
            serializer.text(jiZhen.getPaiComeTime());
            serializer.endTag(null, "PaiComeTime");
            serializer.startTag(null, "StartCTTime");
            serializer.text(jiZhen.getStartCTTime());
            serializer.endTag(null, "StartCTTime");
            serializer.startTag(null, "CTReportTime");
            serializer.text(jiZhen.getCTReportTime());
            serializer.endTag(null, "CTReportTime");
        }
    }

    /**
     * Body for code 27: eight elements under APP. Ints go through int2String, and the drug and
     * result text through string2Json. Nothing is written when the entity or its XTRS object is
     * null.
     */
    private void handleXTRS(SosMsg sosMsg, XmlSerializer serializer) throws IOException {
        SosdDetailsEntity entity = sosMsg.getContent();
        XTRS xtrs = null;
        if (entity != null) {
            xtrs = entity.getXTRS();
        }
        if (xtrs != null) {
            serializer.startTag(null, "LocationID");
            serializer.text(int2String(xtrs.getLocationID()));
            serializer.endTag(null, "LocationID");
            serializer.startTag(null, "TblsDrugs");
            serializer.text(FileUtils.string2Json(xtrs.getTblsDrugs()));
            serializer.endTag(null, "TblsDrugs");
            serializer.startTag(null, "StartZhiqingTime");
            serializer.text(xtrs.getStartZhiqingTime());
            serializer.endTag(null, "StartZhiqingTime");
            serializer.startTag(null, "ConfirmZhiqingTime");
            serializer.text(xtrs.getConfirmZhiqingTime());
            serializer.endTag(null, "ConfirmZhiqingTime");
            serializer.startTag(null, "StartTBLSTime");
            serializer.text(xtrs.getStartTBLSTime());
            serializer.endTag(null, "StartTBLSTime");
            serializer.startTag(null, "EndTBSLTime");
            serializer.text(xtrs.getEndTBSLTime());
            serializer.endTag(null, "EndTBSLTime");
            serializer.startTag(null, "bRevas");
            serializer.text(int2String(xtrs.getbRevas()));
            serializer.endTag(null, "bRevas");
            serializer.startTag(null, "RSResult");
            serializer.text(FileUtils.string2Json(xtrs.getRSResult()));
            serializer.endTag(null, "RSResult");
        }
    }

    /**
     * Body for code 33: the patient name passed through string2Json. It is written only when the
     * content entity is non-null.
     */
    private void handleModifyName(SosMsg sosMsg, XmlSerializer serializer) throws IOException {
        SosdDetailsEntity entity = sosMsg.getContent();
        if (entity != null) {
            serializer.startTag(null, "patientname ");
            serializer.text(FileUtils.string2Json(entity.getPatientname()));
            serializer.endTag(null, "patientname ");

        }
    }

    /**
     * Body for code 28: fifteen elements under APP. Three ints go through int2String, two text
     * fields through string2Json, and ten time strings are written as returned. Nothing is written
     * when the entity or its CZRS object is null.
     */
    private void handleCZRS(SosMsg sosMsg, XmlSerializer serializer) throws IOException {
        SosdDetailsEntity entity = sosMsg.getContent();
        CZRS czrs = null;
        if (entity != null) {
            czrs = entity.getCZRS();
        }
        if (czrs != null) {
            serializer.startTag(null, "TBLAType");
            serializer.text(int2String(czrs.getTBLAType()));
            serializer.endTag(null, "TBLAType");
            serializer.startTag(null, "LocalID");
            serializer.text(int2String(czrs.getLocalID()));
            serializer.endTag(null, "LocalID");
            serializer.startTag(null, "DoctorDecide");
            serializer.text(FileUtils.string2Json(czrs.getDoctorDecide()));
            serializer.endTag(null, "DoctorDecide");
            serializer.startTag(null, "TimeZhiqing1");
            serializer.text(czrs.getTimeZhiqing1());
            serializer.endTag(null, "TimeZhiqing1");
            serializer.startTag(null, "TimeZhiqing2");
            serializer.text(czrs.getTimeZhiqing2());
            serializer.endTag(null, "TimeZhiqing2");
            serializer.startTag(null, "TimeConfirm");
            serializer.text(czrs.getTimeConfirm());
            serializer.endTag(null, "TimeConfirm");
            serializer.startTag(null, "TimeNotice");
            serializer.text(czrs.getTimeNotice());
            serializer.endTag(null, "TimeNotice");
            serializer.startTag(null, "TimeDocArrival");
            serializer.text(czrs.getTimeDocArrival());
            serializer.endTag(null, "TimeDocArrival");
            serializer.startTag(null, "TimePatArrival");
            serializer.text(czrs.getTimePatArrival());
            serializer.endTag(null, "TimePatArrival");
            serializer.startTag(null, "TimeChuanchi");
            serializer.text(czrs.getTimeChuanchi());
            serializer.endTag(null, "TimeChuanchi");
            serializer.startTag(null, "TimeStartRadiography");
            serializer.text(czrs.getTimeStartRadiography());
            serializer.endTag(null, "TimeStartRadiography");
            serializer.startTag(null, "TimeEndOPS");
            serializer.text(czrs.getTimeEndOPS());
            serializer.endTag(null, "TimeEndOPS");
            serializer.startTag(null, "TimeStartTBLS");
            serializer.text(czrs.getTimeStartTBLS());
            serializer.endTag(null, "TimeStartTBLS");
            serializer.startTag(null, "DrugType");
            serializer.text(int2String(czrs.getDrugType()));
            serializer.endTag(null, "DrugType");
            serializer.startTag(null, "DrugDose");
            serializer.text(FileUtils.string2Json(czrs.getDrugDose()));
            serializer.endTag(null, "DrugDose");
        }
    }

    /**
     * Body for code 18: a NewDataSet holding one mp3 entry, with num fixed at "1" and the same
     * mp3File layout as submitEmerMsg. The caller passes the first element of the message's mp3
     * list. An empty list throws IndexOutOfBoundsException before this runs, and the job then
     * reports null data.
     */
    private void aVoice(XmlSerializer serializer, MP3InfoEntity mp3) throws IOException {
        serializer.startTag(null, "NewDataSet");
        serializer.startTag(null, "mp3");
        serializer.attribute(null, "num", "1");
        serializer.startTag(null, "mp3File");
        serializer.startTag(null, "mp3data");
        serializer.text(file2StrByBase64(mp3.getUrl()));// 声音
        serializer.endTag(null, "mp3data");
        serializer.startTag(null, "mp3duration");
        serializer.text(int2String(mp3.getDuration()));// 声音
        serializer.endTag(null, "mp3duration");
        serializer.endTag(null, "mp3File");
        serializer.endTag(null, "mp3");
        serializer.endTag(null, "NewDataSet");
    }

    /**
     * Body for code 19: a NewDataSet with a single txt element. The caller supplies
     * sosMsg.getText(), and the element is always written.
     */
    private void aText(XmlSerializer serializer, String text) throws IOException {
        serializer.startTag(null, "NewDataSet");
        serializer.startTag(null, "txt");
        serializer.text(FileUtils.string2Json(text));
        serializer.endTag(null, "txt");
        serializer.endTag(null, "NewDataSet");
    }

    /**
     * Body for code 17: only sostype and new_owner_docid are written under APP, since sosid and
     * docid are already in the header. Example: sostype 2 and new owner 15 give
     * <sostype>2</sostype><new_owner_docid>15</new_owner_docid>.
     */
    private void assign(int sosid, int doctorid, int sostype, XmlSerializer serializer, int new_owner_doctorid) throws
            IOException {
        serializer.startTag(null, "sostype");
        serializer.text(int2String(sostype));
        serializer.endTag(null, "sostype");
        serializer.startTag(null, "new_owner_docid");
        serializer.text(int2String(new_owner_doctorid));
        serializer.endTag(null, "new_owner_docid");
    }

    /**
     * type names the wrapper element: addlist for code 12, deletelist for 13. num is the list
     * size, and each doctor adds one docid. Example: doctors 5 and 9 as addlist give <addlist
     * num="2"><docid>5</docid><docid>9</docid></addlist>. A null list throws from size().
     */
    private void manageDoc(String type, int sosid, int doctorid, List<DoctorInfo> doctorInfos, XmlSerializer
            serializer)
            throws IOException {
        serializer.startTag(null, type);
        serializer.attribute(null, "num", int2String(doctorInfos.size()));
        for (DoctorInfo doc : doctorInfos) {
            serializer.startTag(null, "docid");
            serializer.text(int2String(doc.getDoctorid()));
            serializer.endTag(null, "docid");
        }
        serializer.endTag(null, type);

    }

    /**
     * Same layout as manageDoc but reads getDocid from DocInfoEntity. Only sendOnlyOneRunnable
     * calls it, for code 13.
     */
    private void manageDocDelet(String type, int sosid, int doctorid, List<DocInfoEntity> doctorInfos, XmlSerializer
            serializer)
            throws IOException {
        serializer.startTag(null, type);
        serializer.attribute(null, "num", int2String(doctorInfos.size()));
        for (DocInfoEntity doc : doctorInfos) {
            serializer.startTag(null, "docid");
            serializer.text(int2String(doc.getDocid()));
            serializer.endTag(null, "docid");
        }
        serializer.endTag(null, type);
    }

    /**
     * Decimal form with a leading minus for negatives, e.g. 0 gives "0" and -3 gives "-3". Every
     * numeric element passes through here.
     */
    private String int2String(int i) {
        return String.valueOf(i);
    }

    /**
     * Reads a whole file into memory and returns its Base64 text. A path with no file returns the
     * empty string. A read error is logged and returns null, because result is set only after the
     * full read. Base64.DEFAULT breaks its output into lines, so a 1500-byte file gives 2000
     * encoded characters plus line breaks.
     */
    private String file2StrByBase64(String fileurl) {
        File file = new File(fileurl);
        if (!file.exists()) {
            return "";
        } else {
            String result = null;
            InputStream inStream = null;
            try {
                inStream = new FileInputStream(file);
                // Copies in 1024-byte chunks until read returns -1. A 2500-byte file takes reads
                // of 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                int len = 0;
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                // The streams are closed here on success and inStream again in finally. Closing an
                // already closed stream has no effect, and finally also covers the failure path.
                result = Base64.encodeToString(outStream.toByteArray(), android.util.Base64.DEFAULT);
                outStream.close();
                inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                MyApplication.log(TAG, e.getMessage(), e);
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    }

    /**
     * 发送类 通用
     */
    class sendRunnable implements Runnable {

        /**
         * Copies of the submitOperate arguments. sosid and docid are overwritten in run when they
         * arrive as zero.
         */
        private int method;
        private int sosid;
        private int docid;
        private SosMsg sosMsg;
        private int sostype;
        private List<DoctorInfo> doclist;
        private String text;
        private MP3InfoEntity mp3Info;
        private int new_owner_docid;

        public sendRunnable(int method, int sosid, int docid, SosMsg sosMsg, int sostype, List<DoctorInfo> doclist, String
                text, MP3InfoEntity mp3Info, int new_owner_doctorid) {
            this.method = method;
            this.sosid = sosid;
            this.docid = docid;
            this.sosMsg = sosMsg;
            this.sostype = sostype;
            this.doclist = doclist;
            this.text = text;
            this.mp3Info = mp3Info;
            this.new_owner_docid = new_owner_doctorid;
        }

        @Override
        public void run() {
            // Builds the whole document in an in-memory buffer, then sends it. Any exception stops
            // serialization and sends null data for the same message instead, so the helper is
            // called on both success and failure. This includes a NullPointerException from a null
            // sosMsg.
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reuse works because jobs on the single worker looper never overlap, and
                // setOutput below rebinds the serializer to this job's buffer.
                if (serializer == null) {
                    serializer = Xml.newSerializer();
                }
                serializer.setOutput(out, "UTF-8");
                // Writes the XML declaration with UTF-8 encoding and standalone set to no, before
                // the APP root.
                serializer.startDocument("UTF-8", false);
                serializer.startTag(null, "APP");
                // Method
                serializer.startTag(null, "Method");
                serializer.text(getMethod(method));
                serializer.endTag(null, "Method");
                // A zero sosid is taken from the message, which must then be non-null. The field
                // itself is overwritten, so manageDoc and assign receive the resolved value.
                if (sosid == 0) {
                    // sosid
                    sosid = sosMsg.getSosid();

                }
                serializer.startTag(null, "sosid");
                serializer.text(int2String(sosid));
                serializer.endTag(null, "sosid");

                // Same fallback for docid. After it, the header always holds Method, sosid and
                // docid, then either version or type.
                if (docid == 0) {
                    docid = sosMsg.getDocid();
                }
                // doctorid
                serializer.startTag(null, "docid");
                serializer.text(int2String(docid));
                serializer.endTag(null, "docid");
                // Codes 9, 10 and 34 send a version element fixed at 1 in place of type. Every
                // other code echoes its own number as type, e.g. code 25 writes <type>25</type>.
                if (method == 9 || method == 10 || method == 34) {// 版本号
                    serializer.startTag(null, "version");
                    serializer.text(int2String(1));
                    serializer.endTag(null, "version");
                } else {
                    // type
                    serializer.startTag(null, "type");
                    serializer.text(int2String(method));
                    serializer.endTag(null, "type");
                }
                // Picks the body. A code without a case here, such as 14, still produces a
                // complete document holding just the header.
                switch (method) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 11:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 30:
                        submitEmerMsg(sosMsg, serializer);
                        break;
                    case 9:
                    case 10:// 申请导管室// 确认导管室
                        // step is written only for a nonzero sostype, so passing 0 sends the
                        // request without it.
                        if (sostype != 0) {
                            serializer.startTag(null, "step");
                            serializer.text(int2String(sostype));
                            serializer.endTag(null, "step");
                        }
                        break;
                    case 12:// 分配医生
                        manageDoc("addlist", sosid, docid, doclist, serializer);
                        break;
                    case 13:// 删除医生
                        manageDoc("deletelist", sosid, docid, doclist, serializer);
                        break;
                    case 17:// 院内路由
                        assign(sosid, docid, sostype, serializer, new_owner_docid);
                        break;
                    case 18:// 发送声音
                        aVoice(serializer, sosMsg.getMp3list().get(0));
                        break;
                    case 19:// 发送文本
                        aText(serializer, sosMsg.getText());
                        break;
                    case 25:// CT
                        handleCT(sosMsg, serializer);
                        break;
                    case 26:// 急诊CT
                        handleJiZhenCT(sosMsg, serializer);
                        break;
                    case 27:// 溶栓
                        handleXTRS(sosMsg, serializer);
                        break;
                    case 28:
                        handleCZRS(sosMsg, serializer);
                        break;
                    case 33:// 修改名字
                        handleModifyName(sosMsg, serializer);
                        break;
                    case 34:// 患者基本信息
                        serializePatientInfo(sosMsg, serializer);
                        break;
                }
                // Each helper closes every tag it opens, so APP is the only element still open at
                // this point.
                serializer.endTag(null, "APP");

                serializer.endDocument();
                // flush pushes any buffered serializer output into out before toByteArray copies
                // the finished document.
                serializer.flush();
                out.flush();
                byte[] data = out.toByteArray();
                // The full document text, Base64 payloads included, goes to logcat at error level
                // under tag XMLTest.
                android.util.Log.e("XMLTest", out.toString());
                out.close();

                // resetMsg on the helper runs before each successful hand-over of new data.
                dataSendHelper.resetMsg();
                dataSendHelper.sendDataToServer(data, sosMsg);

            } catch (IllegalArgumentException e) {
                dataSendHelper.sendDataToServer(null, sosMsg);
                Log.logfe(TAG, e.getMessage(), e);
            } catch (IllegalStateException e) {
                dataSendHelper.sendDataToServer(null, sosMsg);
                Log.logfe(TAG, e.getMessage(), e);
            } catch (Exception e) {
                dataSendHelper.sendDataToServer(null, sosMsg);
                Log.logfe(TAG, e.getMessage(), e);
            }
        }

    }

    /**
     * 发送类 删除
     */
    class sendOnlyOneRunnable implements Runnable {

        /**
         * Same fields as sendRunnable, except that doclist holds DocInfoEntity objects.
         */
        private int method;
        private int sosid;
        private int docid;
        private SosMsg sosMsg;
        private int sostype;
        private List<DocInfoEntity> doclist;
        private String text;
        private MP3InfoEntity mp3Info;
        private int new_owner_docid;


        public sendOnlyOneRunnable(int method, int sosid, int docid, SosMsg sosMsg, int sostype, List<DocInfoEntity>
                doclist, String text, MP3InfoEntity mp3Info, int new_owner_doctorid) {
            this.method = method;
            this.sosid = sosid;
            this.docid = docid;
            this.sosMsg = sosMsg;
            this.sostype = sostype;
            this.doclist = doclist;
            this.text = text;
            this.mp3Info = mp3Info;
            this.new_owner_docid = new_owner_doctorid;
        }

        @Override
        public void run() {
            // Same header logic as sendRunnable, sharing the outer serializer field. Both kinds of
            // job run on the same worker thread, so they never write to the serializer at the same
            // time.
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (serializer == null) {
                    serializer = Xml.newSerializer();
                }
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", false);
                serializer.startTag(null, "APP");
                // Method
                serializer.startTag(null, "Method");
                serializer.text(getMethod(method));
                serializer.endTag(null, "Method");
                if (sosid == 0) {
                    // sosid
                    sosid = sosMsg.getSosid();

                }
                serializer.startTag(null, "sosid");
                serializer.text(int2String(sosid));
                serializer.endTag(null, "sosid");

                if (docid == 0) {
                    docid = sosMsg.getDocid();
                }
                // doctorid
                serializer.startTag(null, "docid");
                serializer.text(int2String(docid));
                serializer.endTag(null, "docid");
                // Only 9 and 10 get version on this path. Code 34, which sendRunnable treats as
                // versioned, gets a type element here.
                if (method == 9 || method == 10) {// 版本号
                    serializer.startTag(null, "version");
                    serializer.text(int2String(1));
                    serializer.endTag(null, "version");
                } else {
                    // type
                    serializer.startTag(null, "type");
                    serializer.text(int2String(method));
                    serializer.endTag(null, "type");
                }
                // Only code 13 has a body here: a deletelist built from the DocInfoEntity ids.
                switch (method) {
                    case 13:// 删除医生
                        manageDocDelet("deletelist", sosid, docid, doclist, serializer);
                        break;
                }
                serializer.endTag(null, "APP");

                serializer.endDocument();
                serializer.flush();
                out.flush();
                byte[] data = out.toByteArray();
                // Unlike sendRunnable, this path does not write the document text to the log
                // before sending.
                out.close();

                dataSendHelper.resetMsg();
                dataSendHelper.sendDataToServer(data, sosMsg);

            } catch (IllegalArgumentException e) {
                dataSendHelper.sendDataToServer(null, sosMsg);
                Log.logfe(TAG, e.getMessage(), e);
            } catch (IllegalStateException e) {
                dataSendHelper.sendDataToServer(null, sosMsg);
                Log.logfe(TAG, e.getMessage(), e);
            } catch (Exception e) {
                dataSendHelper.sendDataToServer(null, sosMsg);
                Log.logfe(TAG, e.getMessage(), e);
            }
        }

    }

    /**
     * Delegates directly to the TCP service captured at construction; nothing is queued on the
     * worker thread.
     */
    public void login() {
        mTcp.login();
    }

    public void logout() {
        // The helper is reset first, then the TCP service logs out. Jobs already posted to the
        // worker thread are not cancelled and can still call sendDataToServer afterwards.
        DataSendHelper.getInstance().resetData();//清空待发送列表
        mTcp.logout();
    }
}
