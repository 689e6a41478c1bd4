// Stand-in for the Easemob chat SDK (not served by any registry): in-process replacement.
// Each account's blacklist is kept in memory; the "server" copy and the local copy are one list.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();
    private final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();

    public static EMContactManager getInstance() {
        return instance;
    }

    public synchronized List<String> getBlackListUsernames() {
        return new ArrayList<String>(blackListOf(EMChatManager.getInstance().getCurrentUser()));
    }

    /**
     * No server is asked here: this returns a copy of the same in-memory list that
     * getBlackListUsernames reads, and unlike that method it throws EaseMobException when nobody
     * is logged in.
     */
    public synchronized List<String> getBlackListUsernamesFromServer() throws EaseMobException {
        return new ArrayList<String>(blackListOf(loggedInUser()));
    }

    public synchronized void saveBlackList(List<String> userNames) {
        List<String> list = blackListOf(EMChatManager.getInstance().getCurrentUser());
        list.clear();
        if (userNames != null) {
            list.addAll(userNames);
        }
    }

    /**
     * The both flag is ignored, and no server is contacted; the name goes straight into the
     * in-memory list.
     */
    public synchronized void addUserToBlackList(String userName, boolean both) throws EaseMobException {
        List<String> list = blackListOf(loggedInUser());
        if (!list.contains(userName)) {
            list.add(userName);
        }
    }

    public synchronized void deleteUserFromBlackList(String userName) throws EaseMobException {
        blackListOf(loggedInUser()).remove(userName);
    }

    synchronized List<String> blackListOf(String account) {
        if (account == null) {
            return new ArrayList<String>();
        }
        List<String> list = blackLists.get(account);
        if (list == null) {
            list = new ArrayList<String>();
            blackLists.put(account, list);
        }
        return list;
    }

    private String loggedInUser() throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException(-1, "not logged in");
        }
        return user;
    }
}
