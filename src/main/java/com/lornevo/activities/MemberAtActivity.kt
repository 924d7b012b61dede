/*
 * Lets the user pick one contact, either from a topic's participants or by drilling through a
 * group's sub-groups and sub-users, and broadcasts the pick as an AtMemChooseEvent on RxBus.
 * onCreate reads the intent extras, subscribes to that event, binds the adapter to `list` and then
 * starts one of two loaders chosen by actionFrom. Each loader fills tempList, possibly from a
 * callback thread, and signals `handler`, which copies tempList into `list`, sorts it and
 * refreshes the adapter. Picking a non-user entry opens another instance of this screen in
 * "GET_SUBUSER" mode, while picking a user entry posts the event, which each subscribed instance
 * answers by finishing. A search replaces the adapter's contents with server results, and clearing
 * the search text puts `list` back.
 */
package com.lornevo.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.lornevo.ChatApplication
import com.lornevo.R
import com.lornevo.activities.manager.dummy.util.RxBus
import com.lornevo.activities.memchoose.MemberAtChooseAdapter
import com.lornevo.activities.memchoose.evnet.AtMemChooseEvent
import com.lornevo.data.ContactUser
import com.lornevo.data.ContactUserGroup
import com.lornevo.data.SimpleUser
import com.lornevo.data.msgs.TopicEntity
import com.lornevo.http.NetClient
import com.lornevo.http.RxHelper
import com.lornevo.http.contacts.ContactsService
import com.lornevo.http.session.SessionService
import com.lornevo.http.session.request.SearchUserRequest
import com.lornevo.runtime.Runtime
import com.lornevo.util.DataUtil
import com.lornevo.util.Utils
import com.orhanobut.logger.Logger

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.util.Collections
import java.util.Comparator

import kotlinx.android.synthetic.main.activity_member_at.*

import org.dradeza.Command
import org.dradeza.CommandCenter
import org.dradeza.CommandResult
import org.exception.MException
import org.util.SortedMap

/**
 * Instances can stack: each drill-down step starts a new one through show, and all of them listen
 * for the same RxBus event.
 */
class MemberAtActivity : AppCompatActivity() {

    /**
     * "GET_SUBUSER" selects sub-group mode in initData and in the search handlers; any other
     * value, null included, means topic-participant mode.
     */
    private var actionFrom: String? = null
    /**
     * Holds a topic id in participant mode and a group id in sub-group mode, because
     * turn2SubUserGroup passes userGroup.id under the "teid" key.
     */
    private var mTeId: String? = null
    private var companyRelation: String? = null
    private var loginUser: SimpleUser? = null
    /**
     * Staging map keyed by user or group id; the loaders write to it and the handler copies its
     * values into `list` when a load succeeds.
     */
    private val tempList = SortedMap<String, ContactUserGroup>()
    private var mChooseAdapter: MemberAtChooseAdapter? = null
    /**
     * Collects the network and RxBus subscriptions so onDestroy can dispose all of them at once.
     */
    private val mCompositeDisposable = CompositeDisposable()

    companion object {
        private const val TAG = "MemberAtActivity"
        // `what` codes for `handler`; the sub-user loader reuses them, so the handler cannot tell
        // which loader sent a message.
        private const val GET_PARTICIPANTS_SUCCESS = 0
        private const val GET_PARTICIPANTS_FAILED = 1
        const val ACTION_START_CONFERENCE = "start_conference"
        const val ACTION_ADD_USER = "add_user"

        @JvmStatic
        fun show(context: Context, actionFrom: String, teid: String, companyRelation: String) {
            val intent = Intent(context, MemberAtActivity::class.java)
            intent.putExtra("actionFrom", actionFrom)
            intent.putExtra("teid",teid)
            intent.putExtra("companyRelation",companyRelation)
            context.startActivity(intent)
        }
    }

    /**
     * getDataFromIntent must run before initData, which branches on actionFrom and mTeId.
     * initListView must run before any load completes so the handler's refresh reaches a bound
     * adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_at)
        getDataFromIntent()
        loginUser = Runtime.getInstance().currentUser
        initSearchView()
        initListView()
        initData()
    }


    private fun initData() {
        pb_loading.visibility = View.VISIBLE
        // Sub-group mode needs both the group id and companyRelation. Participant mode needs only
        // the topic id.
        if ("GET_SUBUSER" == actionFrom) {
            if (null != mTeId && null != companyRelation) {
                getSubUserGroups(mTeId!!, companyRelation!!)
            }
        } else {
            if(null != mTeId){
                getParticipants(mTeId!!)
            }
        }
    }

    /** 获取参与人员*/
    private fun getParticipants(teId: String ){
        // Asks the session module, through the command bus, for the topic's details; the answer
        // comes back in the listener below, not as a return value.
        val command = Command.create("/lornevo/ISessionModule/getDetailTeById", teId)
        command.addOnCommandResultListener {commandResult ->
            when(commandResult.resultType){
                CommandResult.ResultType.Success ->{
                    val topicEntity = commandResult.result as TopicEntity
                    // The list is pre-sorted here, but the handler sorts it again with
                    // `comparator` after copying it out of tempList.
                    val ueSorted = DataUtil.sortTeAndUeParticipantsByLetter(topicEntity.participants, topicEntity.admins, null)
                    if(null != ueSorted && ueSorted.size > 0){
                        // tempList is replaced only when the sorted result is non-empty; an empty
                        // result leaves the previous entries in place.
                        if (tempList.size > 0) {
                            tempList.clear()
                        }
                        for(i in 0 until ueSorted.size){
                            val cug = ueSorted.get(i)
                            tempList.put(cug.id, cug)
                        }

                    }
                    //删除登陆人
                    if (tempList.containsKey(loginUser?.id)) {
                        tempList.remove(loginUser?.id ?: null)
                    }
                    // The UI is updated in the handler rather than here, so the list and adapter
                    // change on the handler's thread.
                    handler.sendEmptyMessage(GET_PARTICIPANTS_SUCCESS)
                }
                CommandResult.ResultType.Failed ->{
                    val msg = handler.obtainMessage()
                    msg.obj = commandResult.error.message
                    msg.what = GET_PARTICIPANTS_FAILED
                    handler.sendMessage(msg)
                }
                // A cancelled command sends no message, so the loading bar stays visible.
                CommandResult.ResultType.Cancelled -> {}
            }
        }
        // If the send itself throws, the error goes through the same failure message that a failed
        // result uses.
        try {
            CommandCenter.getInstance().sendCommand(command)
        } catch (e: MException) {
            e.printStackTrace()
            val msg = handler.obtainMessage()
            msg.obj = e.message
            msg.what = GET_PARTICIPANTS_FAILED
            handler.sendMessage(msg)
        }
    }

    private fun initListView() {
        // The adapter is given the same `list` instance that the handler refills, so
        // notifyDataSetChanged there shows the new data. Searches swap in a different list through
        // setList, and cancelSearch swaps `list` back.
        mChooseAdapter = MemberAtChooseAdapter(list, ChatApplication.getContext())
        mChooseAdapter?.let {
            it.addOnSelectionListener(object : MemberAtChooseAdapter.OnSelectionListener {
                override fun onClick(userGroup: ContactUserGroup, view: View, position: Int) {
                    // Entries built from users in this file carry type 10, so choosing one ends
                    // the selection; any other type is treated as a group and opened one level
                    // deeper.
                    if (userGroup.type == 10) {
                        val event = AtMemChooseEvent()
                        event.contactUserGroup = userGroup
                        // Every instance subscribed in initSearchView also receives this event and
                        // finishes, so the whole drill-down chain closes, not just this screen.
                        RxBus.create().postE(event)
                        finish()
                    }else{
                        // This clears only the staging map; the rows on screen stay as they are
                        // until the handler next runs.
                        if (tempList.size > 0) {
                            tempList.clear()
                        }
                        turn2SubUserGroup(userGroup)
                    }

                }

                override fun onLongClick(contactUserGroup: ContactUserGroup, view: View, position: Int) {}
            })
        }
        group_number_choose_listview.setLayoutManager(LinearLayoutManager(ChatApplication.getContext()))

        group_number_choose_listview.adapter = mChooseAdapter
    }

    /**
     * A null companyRelation is replaced with "" because show takes a non-null String and initData
     * only loads sub-groups when companyRelation is non-null.
     */
    private fun turn2SubUserGroup(userGroup: ContactUserGroup) {
        if (userGroup.companyRelation == null) {
            userGroup.companyRelation = ""
        }
        show(this, "GET_SUBUSER", userGroup.id, userGroup.companyRelation)
    }

    private fun initSearchView() {
        // Any AtMemChooseEvent, including one posted from a deeper instance, finishes this screen.
        // Errors are only logged.
        val subscribe = RxBus.create().toObservableE(AtMemChooseEvent::class.java).subscribe(Consumer {
            finish()
        }, Consumer { e -> Logger.t(TAG).e(e, "") })
        mCompositeDisposable.add(subscribe)
        setSupportActionBar(tl)
        tl.setNavigationIcon(R.drawable.actionbar_back)
        tl.setNavigationOnClickListener { finish() }
        search_edit.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                // An empty or null box restores the full list from the last load.
                if(p0 == null || p0!!.isEmpty()) cancelSearch()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        })

        search_edit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The loop trims characters <= ' ' from both ends. For "  ab " (length 5), start
                // moves from 0 to 2, 'a' sets flag, end moves from 4 to 3, 'b' breaks, and the
                // result is "ab". An all-blank string ends with start > end, which gives "".
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val str = search_edit.getText().toString()
                    var start = 0
                    var end = str.length - 1
                    var flag = false
                    while (start <= end) {
                        val c = str[if (flag) end else start]
                        if (c <= ' ') {
                            if (!flag) {
                                ++start
                            } else {
                                --end
                            }
                        } else {
                            if (flag) break
                            flag = true
                        }
                    }
                    val keyStr = str.subSequence(start, end + 1).toString()
                    val userGroupIds = ArrayList<String>()
                    if(null != mTeId){
                        userGroupIds.add(mTeId!!)
                    }
                    // In sub-group mode the search is scoped by a list of group ids and no topic
                    // id; otherwise it is scoped by the topic id alone.
                    if(actionFrom == "GET_SUBUSER"){
                        doSearchStartConference(null,keyStr,userGroupIds)
                    }else{
                        doSearchStartConference(mTeId,keyStr,null)
                    }


                    return true
                }
                return false
            }
        })

        // Runs the same trim and search as the keyboard's search action, and also hides the soft
        // keyboard.
        search_btn.setOnClickListener(View.OnClickListener {
            val str = search_edit.getText().toString()
            var start = 0
            var end = str.length - 1
            var flag = false
            while (start <= end) {
                val c = str[if (flag) end else start]
                if (c <= ' ') {
                    if (!flag) {
                        ++start
                    } else {
                        --end
                    }
                } else {
                    if (flag) break
                    flag = true
                }
            }
            val keyStr = str.subSequence(start, end + 1).toString()
            val userGroupIds = ArrayList<String>()
            if(null != mTeId){
                userGroupIds.add(mTeId!!)
            }
            if(actionFrom == "GET_SUBUSER"){
                doSearchStartConference(null,keyStr,userGroupIds)
            }else{
                doSearchStartConference(mTeId,keyStr,null)
            }
            Utils.hideSoftKeyboard(this)
        })
    }

    /**
     * Queries the server for users matching keyStr, scoped by either teID or userGroupIds, and
     * shows the matches as type-10 entries in place of the current rows.
     */
    private fun doSearchStartConference(teID: String?, keyStr: String, userGroupIds: ArrayList<String>?) {
        val reqPara = SearchUserRequest(null, 18, 0, keyStr, 2, teID, userGroupIds, null)
        val d = NetClient.create(SessionService::class.java).queryUsersWhileStartConference(reqPara)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe {
                    // The loading bar is shown when the request is subscribed and hidden in
                    // doFinally, on success and on error alike.
                    showLoadindA()
                }
                .doFinally {
                    hide()
                }
                .subscribe({ searhInAddMemResp ->
                    if (searhInAddMemResp.code == 1) {
                        val userGroupList = ArrayList<ContactUserGroup>()
                        val users: List<ContactUser>? = searhInAddMemResp.users
                        val groupList = users?.let{
                            val groupList = mutableListOf<ContactUserGroup>()
                            for(user in users){
                                val group = ContactUserGroup()
                                group.id = user.id
                                group.type = 10
                                group.name = user.name
                                group.icon = user.icon
                                userGroupList.add(group)
                                groupList.addAll(userGroupList)
                            }
                            groupList
                        }
                        groupList?.let {
                            // The adapter now points at the search results, not at `list`, until
                            // cancelSearch runs.
                            mChooseAdapter?.setList(userGroupList)
                            mChooseAdapter?.notifyDataSetChanged()
                        }
                    } else {
                        Toast.makeText(this@MemberAtActivity, searhInAddMemResp.description, Toast.LENGTH_SHORT).show()
                    }
                }, {
                    Toast.makeText(this@MemberAtActivity, "error", Toast.LENGTH_SHORT).show()
                    Logger.t("MemberAtActivity").e(it, "query user error")
                })
        mCompositeDisposable.add(d)
    }

    /**
     * Points the adapter back at `list`, which still holds the last loaded participants or
     * sub-entries.
     */
    private fun cancelSearch() {
        mChooseAdapter?.let {
            it.setList(list)
            it.notifyDataSetChanged()
        }
    }

    /**
     * Reads the three extras written by show. Each one stays null if it is absent.
     */
    private fun getDataFromIntent() {
        if (intent != null) {
            mTeId = intent.getStringExtra("teid")
            companyRelation = intent.getStringExtra("companyRelation")
            actionFrom = intent.getStringExtra("actionFrom")
        }
    }

    private fun showLoadindA() {
        pb_loading.visibility = View.VISIBLE
    }

    /**
     * Hides the loading bar; the network chains call it from doFinally and the error paths.
     */
    fun hide() {

        pb_loading.visibility = View.GONE
    }

    /**
     * Searches with the doSearchInMemberAdd endpoint and, unlike doSearchStartConference, leaves
     * out entries whose id equals the current user id.
     */
    private fun search(searchKey: String) {
        val d = NetClient.create(SessionService::class.java).doSearchInMemberAdd(15, 0, searchKey)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe {
                    showLoadindA()
                }
                .doFinally {
                    hide()
                }
                .subscribe { searhInAddMemResp ->
                    if (searhInAddMemResp.code == 1) {
                        val userGroupList = ArrayList<ContactUserGroup>()
                        val users: List<ContactUser>? = searhInAddMemResp.users
                        val groupList = users?.let{
                            val groupList = mutableListOf<ContactUserGroup>()
                            for(user in users){
                                val group = ContactUserGroup()
                                group.id = user.id
                                group.type = 10
                                group.name = user.name
                                group.icon = user.icon
                                if(user.id != Runtime.getInstance().userId){
                                    userGroupList.add(group)
                                }
                                groupList.addAll(userGroupList)
                            }
                            groupList
                        }
                        groupList?.let {
                            mChooseAdapter?.setList(it)
                            mChooseAdapter?.notifyDataSetChanged()
                        }
                    }
                }
        mCompositeDisposable.add(d)
    }

    private fun getSubUserGroups(teid: String, companyRelation: String) {
        // doFinally does nothing here, so the loading bar stays visible until getSubUsers reports
        // through the handler or an error branch below hides it.
        val d = NetClient.create(ContactsService::class.java).querySubUserGroup(teid, 0, Int.MAX_VALUE - 1, companyRelation)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe {
                    showLoadindA()
                }
                .doFinally { }
                .subscribe({ queryAllUserResp ->
                    if (queryAllUserResp.code == 1 ) {
                        val userGroups = queryAllUserResp.userGroups
                        if (userGroups != null) {
                            for (contactUserGroup in userGroups) {
                                // Leaves out the logged-in user, compared by Runtime's user id.
                                if (contactUserGroup.id != Runtime.getInstance().userId) {
                                    tempList.put(contactUserGroup.id, contactUserGroup)
                                }
                            }
                        }
                        // Sub-users are fetched only after the groups succeed, so tempList holds
                        // the groups first and then the sub-users.
                        getSubUsers(teid, companyRelation)
                    }else{
                        hide()
                        Toast.makeText(this@MemberAtActivity, queryAllUserResp.description, Toast.LENGTH_LONG).show()
                    }

                }, Consumer { throwable ->
                    hide()
                    Toast.makeText(this@MemberAtActivity, throwable.message, Toast.LENGTH_SHORT).show() })
        mCompositeDisposable.add(d)
    }

    private fun getSubUsers(teid: String?, companyRelation: String?) {
        // Second step of sub-group mode: it loads the direct users under the same group through
        // the command bus.
        val command = Command.create("/lornevo/ISessionModule/getSubUsers", teid, 0, Int.MAX_VALUE - 1, false, false, companyRelation)
        command.addOnCommandResultListener { commandResult ->
            when(commandResult.getResultType()){
                CommandResult.ResultType.Success -> {
                    // The result is read by index, 0 until size, rather than by key.
                    val subUserList = commandResult.result as SortedMap<String, ContactUser>
                    for(i in 0 until subUserList.size){
                        val subUser = subUserList.get(i)
                        // TextUtils.equals accepts nulls, so this check is null-safe on both
                        // sides.
                        if (!TextUtils.equals(subUser.id, loginUser?.id)) {
                            val group = ContactUserGroup()
                            group.id = subUser.id
                            group.type = 10
                            group.name = subUser.name
                            group.icon = subUser.icon
                            tempList.put(group.id, group)
                        }
                    }
                    handler.sendEmptyMessage(GET_PARTICIPANTS_SUCCESS)}
                CommandResult.ResultType.Failed -> {
                    val msg = handler.obtainMessage()
                    msg.what = GET_PARTICIPANTS_FAILED
                    msg.obj = commandResult.error.message
                    handler.sendMessage(msg)}
                CommandResult.ResultType.Cancelled -> {}
            }
        }
        try {
            CommandCenter.getInstance().sendCommand(command)
        } catch (e1: MException) {
            val msg = handler.obtainMessage()
            msg.what = GET_PARTICIPANTS_FAILED
            msg.obj = e1.message
            handler.sendMessage(msg)
        }

    }


    /**
     * Created during construction on the main thread, so handleMessage runs there even when a
     * command listener sends from another thread.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                GET_PARTICIPANTS_SUCCESS -> {
                    pb_loading.visibility = View.GONE
                    // Clears `list` and refills it from tempList. Because the adapter holds this
                    // same instance, the change shows up after notifyDataSetChanged.
                    list.clear()
                    list.addAll(tempList.values)
                    Collections.sort(list, comparator)
                    mChooseAdapter?.let {
                        it.notifyDataSetChanged()}
                }
                GET_PARTICIPANTS_FAILED -> {
                    pb_loading.visibility = View.GONE
                    // A missing or non-String message object gives an empty toast text rather than
                    // a crash.
                    Toast.makeText(this@MemberAtActivity, (msg.obj as? String).orEmpty(), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes all collected subscriptions, including the RxBus listener, so no callback
        // finishes or updates a destroyed screen.
        this.mCompositeDisposable.clear()
    }

    private val list = ArrayList<ContactUserGroup>()
    /**
     * Orders entries only by the uppercased first character of the name: "anna" vs "Bob" gives 'A'
     * - 'B' = -1, and "Al" vs "amy" gives 0, so their order is left to the sort.
     */
    private val comparator: Comparator<ContactUserGroup> = object : Comparator<ContactUserGroup> {
        override fun compare(o1: ContactUserGroup, o2: ContactUserGroup): Int {
            return o1.name.uppercase()[0] - o2.name.uppercase()[0]
        }

    }

}
