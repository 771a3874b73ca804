/*
 * Lists the device's ringtone, notification or alarm sounds and marks the one currently set as the
 * default. handle maps the type parameter to a RingtoneManager type and reads the default sound's
 * uri. It then runs queryRingtones against internal audio and, when external storage is mounted,
 * against external audio. External matches come first in the combined list, and a default id found
 * on external storage wins over the internal one. queryRingtones returns a map holding the
 * filtered list and the matched default id, which is -1 when nothing matched.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import cn.m15.connectme.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RingtoneListAction extends ActionBase {

    private HashMap queryRingtones(Context context, Uri uri,Uri defaultUri,int type){

        // Compared as strings so the sys field can mark entries from internal storage with 1 and
        // external ones with 0.
        boolean isLocalUri=(uri.toString().equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString()));
        ArrayList list=new ArrayList();
        String where=null;
        // Internal audio is narrowed in SQL to rows flagged for the requested type; for TYPE_ALL
        // no case matches and where stays null.
        switch (type){
            case RingtoneManager.TYPE_RINGTONE:
                where=MediaStore.Audio.Media.IS_RINGTONE+"=1";
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                where=MediaStore.Audio.Media.IS_NOTIFICATION+"=1";
                break;
            case RingtoneManager.TYPE_ALARM:
                where=MediaStore.Audio.Media.IS_ALARM+"=1";
                break;
        }
        //若是外部存储路径，则不使用where条件
        if(uri.toString().equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()))
            where=null;

        // External audio is read without a filter, so the flag and folder tests in the loop below
        // do all of its filtering.
        Cursor allRingtones=context.getContentResolver().query(uri,null,where,null,MediaStore.Audio.Media.TITLE+" ASC");
        Log.d("RingingServeAction","wind ringtone where:"+where);
        long defaultId=-1;
        Log.d("RingingServeAction","selectedUri:"+defaultUri);
        while(allRingtones.moveToNext()){
            long id=allRingtones.getLong(allRingtones.getColumnIndex(MediaStore.Audio.Media._ID));
            int isAlarm=allRingtones.getInt(allRingtones.getColumnIndex(MediaStore.Audio.Media.IS_ALARM));
            int isRingtone=allRingtones.getInt(allRingtones.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE));
            int isNotification=allRingtones.getInt(allRingtones.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION));
            String title=allRingtones.getString(allRingtones.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String mimeType=allRingtones.getString(allRingtones.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
            long size=allRingtones.getLong(allRingtones.getColumnIndex(MediaStore.Audio.Media.SIZE));
            String filepath=allRingtones.getString(allRingtones.getColumnIndex(MediaStore.Audio.Media.DATA));
            long duration=allRingtones.getLong(allRingtones.getColumnIndex(MediaStore.Audio.Media.DURATION));
            long dateAdd=allRingtones.getLong(allRingtones.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
            // Rebuilds the row's content uri, for example the internal audio uri plus "/12" for id
            // 12, to compare it with the default uri.
            Uri contentFileUri=Uri.parse(uri.toString()+File.separator+id);
            Log.d("RingingServeAction","contentFileUri:"+contentFileUri.toString());
            // The default uri matches when, with its query string removed, it equals that content
            // uri, or when its text contains the row's file path; the last matching row wins.
            if(defaultUri!=null&&(defaultUri.buildUpon().clearQuery().build().equals(contentFileUri)||defaultUri.toString().indexOf(filepath)>-1))
                defaultId=id;
            // Used only in the debug logs below.
            String description="id:"+id+", title:"+title+", size:"+size+", mimeType:"+mimeType
                    +", duration:"+duration+", isAlarm:"+isAlarm+", isRingtone:"+isRingtone+", isNotification:"+isNotification
                    +", filepath:"+filepath+", dateAdd:"+dateAdd+"";

            Map item=new HashMap();
            item.put("id",id);
            item.put("sys",isLocalUri?1:0);
            item.put("duration",duration);
            item.put("name",title);
            item.put("mime_type",mimeType);
            item.put("date_add",dateAdd);
            item.put("size",size);
            item.put("path",filepath);
            boolean pass=false;


            // A row carrying any of the three flags passes only if the flag for the requested type
            // is 1; for TYPE_ALARM, a row with is_ringtone 1 and is_alarm 0 is dropped.
            if(isAlarm!=0||isRingtone!=0||isNotification!=0){
                Log.d("RingingServeAction","ringtone:"+description);
                if(type==RingtoneManager.TYPE_RINGTONE&&isRingtone==1)
                    pass=true;
                else if(type==RingtoneManager.TYPE_NOTIFICATION&&isNotification==1)
                    pass=true;
                else if(type==RingtoneManager.TYPE_ALARM&&isAlarm==1)
                    pass=true;
            }else{//根据路径名区分
                // Unflagged rows are sorted by folder name, ignoring case, so
                // ".../Media/Alarms/beep.ogg" passes only for TYPE_ALARM. With TYPE_ALL no branch
                // in either test can set pass, so the list stays empty.
                filepath=filepath.toLowerCase();
                if((filepath.indexOf("/ringtone/")!=-1||filepath.indexOf("/ringtones/")!=-1)&&type==RingtoneManager.TYPE_RINGTONE)
                    pass=true;
                else if((filepath.indexOf("/notification/")!=-1||filepath.indexOf("/notifications/")!=-1)&&type==RingtoneManager.TYPE_NOTIFICATION)
                    pass=true;
                else if((filepath.indexOf("/alarm/")!=-1||filepath.indexOf("/alarms/")!=-1)&&type==RingtoneManager.TYPE_ALARM)
                    pass=true;
            }
            if(pass){
                Log.d("RingingServeAction","directory"+description);
                list.add(item);
            }


        }
        allRingtones.close();
        HashMap resultMap=new HashMap();
        resultMap.put("list",list);
        resultMap.put("def",defaultId);
        return resultMap;
    }

    @Override
    public HttpResponse handle(Context context, ActionRequest ar, Map files) {
        Log.d("RingingServeAction","response");

        HashMap result=new HashMap();
        if(ar!=null&&ar.getParams()!=null&&ar.getParams().get("type")!=null){
            // A non-numeric type throws NumberFormatException, which propagates out of handle.
            int type=Integer.parseInt(ar.getParams().get("type"));
            int ringtoneType;
            int uriType;
            switch (type){
                case 1:
                    uriType=RingtoneManager.TYPE_RINGTONE;
                    // ringtoneType is only passed to FileUtils.getCategoryDirectory to build
                    // upload_path in the reply.
                    ringtoneType=5;
                    break;
                case 2:
                    uriType=RingtoneManager.TYPE_NOTIFICATION;
                    ringtoneType=6;
                    break;
                case 3:
                    uriType=RingtoneManager.TYPE_ALARM;
                    ringtoneType=7;
                    break;
                // Any other type falls back to TYPE_ALL, for which queryRingtones returns no
                // items, so the reply is code 1 with no_items.
                default:
                    uriType=RingtoneManager.TYPE_ALL;
                    ringtoneType=5;
                    break;
            }
            Uri defaultRingtoneUri= RingtoneManager.getActualDefaultRingtoneUri(context, uriType);
            ArrayList list=new ArrayList();
            // 查询机身音乐
            HashMap local=queryRingtones(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI,defaultRingtoneUri,uriType);
            ArrayList localRingtones=(ArrayList)local.get("list");
            long localDefault=(long)local.get("def");
            long defaultId=localDefault;
            String state = Environment.getExternalStorageState();
            // 查询SD卡音乐文件
            if(state.equals(Environment.MEDIA_MOUNTED)||state.equals (Environment.MEDIA_MOUNTED_READ_ONLY)){
                HashMap sdcard=queryRingtones(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,defaultRingtoneUri,uriType);
                ArrayList sdcardRingtones=(ArrayList)sdcard.get("list");
                long sdcardDefault=(long)sdcard.get("def");
                // The external default is used when one was found, otherwise the internal one;
                // both may be -1.
                defaultId=sdcardDefault==-1?localDefault:sdcardDefault;
                list.addAll(sdcardRingtones);
            }
            list.addAll(localRingtones);
            // An empty combined list is reported as code 1 with the no_items message rather than
            // as code 0.
            if(list.size()>0){
                result.put("code",0);
                result.put("list",list);
                result.put("def",defaultId);
                result.put("type",type);
                result.put("upload_path", FileUtils.getCategoryDirectory(context, ringtoneType));
            } else {
                result.put("code",1);
                result.put("msg",Messages.get("no_items"));
            }
            Log.d("RingingServeAction","resultString:"+JsonUtil.toJson(result));
            return jsonResponse(JsonUtil.toJson(result));
        }else{
            result.put("code",1);
            result.put("msg",Messages.get("params_missing"));
            return jsonResponse(JsonUtil.toJson(result));
        }
    }
}
