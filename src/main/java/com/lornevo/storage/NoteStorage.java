/*
 * Wraps note service calls to feed note update times into NoteUtil after the real call returns.
 * Fetch calls pass the update time of the result's get(0) item to the after-get handler, with true
 * only for the timeline call. Note updates and comment sends pass the returned item's time to the
 * after-send handler. Results come back unchanged, and other methods pass straight through.
 */
package com.lornevo.storage;

import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.util.NoteUtil;

import org.util.SortedMap;

public class NoteStorage implements Storage {
    private static final String TAG = NoteStorage.class.getName();

    @Override
    public Object handleCommand(Object service, StorageIntercepter.AcuMethod method, Object[] args) throws Throwable {
        String methodName = method.getName();
        if(methodName.equals("getNoteTimeLineData")) {
            SortedMap<String, NoteMessage> data =  (SortedMap<String, NoteMessage>) method.invoke(service,args);
            // A null or empty result skips the time update and is returned as is.
            if(data != null && data.size() > 0) {
                NoteMessage note = data.get(0);
                NoteUtil.dealWithUpdateTimeAfterGetDataFromServer(note.getUpdateTime(),true);
            }
            return  data;
        } else if(methodName.equals("getNotes")) {
            SortedMap<String, NoteMessage> data =  (SortedMap<String, NoteMessage>) method.invoke(service,args);
            if(data != null && data.size() > 0) {
                NoteMessage note = data.get(0);
                NoteUtil.dealWithUpdateTimeAfterGetDataFromServer(note.getUpdateTime(),false);
            }
            return  data;
        } else if(methodName.equals("getNote")) {
            NoteMessage data =  (NoteMessage) method.invoke(service,args);
            if(data != null) {
                NoteUtil.dealWithUpdateTimeAfterGetDataFromServer(data.getUpdateTime(),false);
            }
            return  data;
        } else if (methodName.equals("getNoteComments")) {
            SortedMap<String, NoteComment> data =  (SortedMap<String, NoteComment>) method.invoke(service,args);
            if(data != null && data.size() > 0) {
                NoteComment comment = data.get(0);
                NoteUtil.dealWithUpdateTimeAfterGetDataFromServer(comment.getUpdateTime(),false);
            }
            return  data;
        } else if(methodName.equals("updateNote")) {
            // The after-send handler is used here because the time comes from data the client just
            // sent; a null result leaves the stored time unchanged.
            NoteMessage result =  (NoteMessage) method.invoke(service,args);
            if(result != null) {
                NoteUtil.dealWithUpdateTimeAfterSendDataFromLocal(result.getUpdateTime());
            }
           return result;
        } else if(methodName.equals("sendNoteComment")) {
            NoteComment result =  (NoteComment) method.invoke(service,args);
            if(result != null) {
                NoteUtil.dealWithUpdateTimeAfterSendDataFromLocal(result.getUpdateTime());
            }
            return result;
        } else {
            return method.invoke(service,args);
        }
    }

    @Override
    public void reset() {
    }
}
