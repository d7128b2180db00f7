/*
 * Maps a user-list update command onto a new UpdateUserListResponse with Gson and broadcasts it
 * under ACTION. Each list element carries an index, an op, a uid and a full UserInfoBean; this
 * code does not interpret op or index and leaves that to observers.
 */
package com.belnelio.k51.bean.tcp.receive;

import com.belnelio.k51.bean.common.UserInfoBean;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.observer.ObserverFilter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class UpdateUserListResponse extends CMDBean implements Serializable {
    public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.UpdateUserListResponse";

    /**
     * Gson fills this from the JSON key list; a command without that key publishes an object whose
     * list is null, so observers must check it before iterating.
     */
    private ArrayList<UpdateUserInfo> list;

    public ArrayList<UpdateUserInfo> getList() {
        return list;
    }

    public void setList(ArrayList<UpdateUserInfo> list) {
        this.list = list;
    }

    @Override
    public void run() {
        JSONObject useListJsonObject = getCmdInfoJsonObject();

        // Gson errors are not caught, so malformed input ends run without publishing.
        UpdateUserListResponse obj = gson.fromJson(useListJsonObject.toString(),UpdateUserListResponse.class);

        MessageObserver.getInstance().notifyDataChanged(obj, new ObserverFilter(ACTION));

    }

    public class UpdateUserInfo implements Serializable{
        private int index;
        private int op;
        private int uid;
        private UserInfoBean user;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getOp() {
            return op;
        }

        public void setOp(int op) {
            this.op = op;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public UserInfoBean getUser() {
            return user;
        }

        public void setUser(UserInfoBean user) {
            this.user = user;
        }
    }
}
