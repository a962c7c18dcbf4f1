/*
 * Plain JUnit tests without Robolectric. Users and Contact objects are built from names to check
 * the derived sort key, first letter and spelling tokens. Server-style JSON is parsed with
 * fastjson into Users, Message, UploadTransferFile and WsResult, and ClassCardProtocol is
 * serialised. The sort key pairs each Chinese character's upper-case pinyin with the character
 * itself, while Latin text is just upper-cased.
 */
package eldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import eldania.bean.Contact;
import eldania.bean.Message;
import eldania.bean.MessageUser;
import eldania.bean.UploadTransferFile;
import eldania.bean.Users;
import eldania.protocol.ClassCardProtocol;
import eldania.protocol.WsResult;

/** Contact and Users sorted by pinyin, and the message beans and protocol classes as JSON. */
public class RestBeansTest {

    /**
     * Only the name is set, so each sort value checked below comes from that name alone.
     */
    private static Users user(String name) {
        Users user = new Users();
        user.setUserName(name);
        return user;
    }

    @Test
    public void pinyinSortKeys() {
        Users zhang = user("张三");
        // Each character adds its capitalised pinyin and then itself, separated by spaces;
        // simpleSpell takes the syllables' initials, ZS, and wholeSpell joins them, ZHANGSAN.
        assertEquals("ZHANG 张 SAN 三", zhang.getSortKey());
        assertEquals("Z", zhang.getSortLetters());
        assertEquals("ZS", zhang.getSortToken().simpleSpell);
        assertEquals("ZHANGSAN", zhang.getSortToken().wholeSpell);

        // A Latin letter after a Chinese character is upper-cased in place, giving WANG followed
        // by the character and A, and the initials WA.
        Users mixed = user("王a");
        assertEquals("WANG 王 A", mixed.getSortKey());
        assertEquals("WA", mixed.getSortToken().simpleSpell);

        Users latin = user("tom lee");
        assertEquals("TOM LEE", latin.getSortKey());
        assertEquals("T", latin.getSortLetters());
        assertEquals("TOMLEE", latin.getSortToken().wholeSpell);

        // A null name and a name starting with a digit both fall back to #.
        assertEquals("#", user(null).getSortLetters());
        assertEquals("#", user("123").getSortLetters());

        // The account type takes precedence over the name: even a Chinese name gets the sort
        // letter *.
        Users account = new Users();
        account.setColUtype(Users.TYPE_S_GONG_ZHONG_WEB);
        account.setUserName("小蚂蚁");
        assertEquals("*", account.getSortLetters());

        // Comparing sort keys orders the names by their leading capitals A, L, T and Z, which
        // gives the expected list.
        List<Users> all = new ArrayList<Users>(Arrays.asList(zhang, latin, user("阿明"), user("李四")));
        Collections.sort(all, new Comparator<Users>() {
            @Override
            public int compare(Users a, Users b) {
                return a.getSortKey().compareTo(b.getSortKey());
            }
        });
        List<String> names = new ArrayList<String>();
        for (Users u : all) {
            names.add(u.getName());
        }
        assertEquals("[阿明, 李四, tom lee, 张三]", names.toString());
    }

    @Test
    public void plainContactsSortToo() {
        // Contact follows the same rules; a blank name also yields #.
        Contact li = new Contact("李四");
        assertEquals("LI 李 SI 四", li.getSortKey());
        assertEquals("L", li.getSortLetters());
        assertEquals("#", new Contact("123").getSortLetters());
        assertEquals("#", new Contact(" ").getSortLetters());
    }

    @Test
    public void principalTitle() {
        // colUtype EADM replaces the user name with a fixed title in both getUserName and getName,
        // and the sort letter follows the title (X); TEAC keeps the name and sorts by it (W).
        Users head = JSON.parseObject("{\"colUid\":7,\"colUtype\":\"EADM\",\"userName\":\"王芳\"}", Users.class);
        assertEquals("校长", head.getUserName());
        assertEquals("校长", head.getName());
        assertEquals("X", head.getSortLetters());
        Users teacher = JSON.parseObject("{\"colUid\":8,\"colUtype\":\"TEAC\",\"userName\":\"王芳\"}", Users.class);
        assertEquals("王芳", teacher.getUserName());
        assertEquals("W", teacher.getSortLetters());
    }

    @Test
    public void messagesAndProtocolsAsTheServerSendsThem() {
        String json = "{\"id\":3,\"uuid\":\"m-3\",\"content\":\"你好[bexp_0001]\",\"createTime\":1700000000000,"
                + "\"toType\":2,\"toId\":11,\"state\":2,\"command\":\"message\","
                + "\"fromUser\":{\"colUid\":5,\"colUtype\":\"TEAC\",\"userName\":\"李四\",\"avatar\":\"a.png\",\"colPasswd\":\"x\"},"
                + "\"toUser\":{\"colUid\":6,\"colUtype\":\"STUD\",\"userName\":\"张三\"}}";
        Message message = JSON.parseObject(json, Message.class);
        // toType 2 maps to TO_TYPE_CLASS, and createTime arrives as epoch milliseconds that become
        // a Date with the same getTime.
        assertEquals(Message.TO_TYPE_CLASS, message.getToType());
        assertEquals(1700000000000L, message.getCreateTime().getTime());
        MessageUser from = message.getFromUser();
        assertEquals(5, from.getColUid());
        assertEquals("李四", from.getUserName());
        assertEquals("LI 李 SI 四", from.getSortKey());
        assertEquals("a.png", from.getAvatar());
        // colPasswd is present in the JSON but reads back null.
        assertNull(from.getColPasswd());
        assertEquals("张三", message.getToUser().getName());
        // Round trip: serialising the message and parsing it back must give a fromUser that
        // assertEquals finds equal to the first one, which needs value-based equals on
        // MessageUser.
        assertEquals(message.getFromUser(), JSON.parseObject(JSON.toJSONString(message), Message.class).getFromUser());

        UploadTransferFile upload = JSON.parseObject(
                "{\"messageUUID\":\"m-3\",\"parentCloudFileId\":\"-1\",\"chatGroupId\":4}", UploadTransferFile.class);
        // type reads 1 although the JSON has no type field.
        assertEquals(1, upload.getType());
        assertEquals("m-3", upload.getMessageUUID());
        assertEquals(4, upload.getChatGroupId());

        // statusCode 1 equals STATUS_CODE_INFO and fills infoResult, -1 fills errorResult, and an
        // empty object leaves the status at STATUS_CODE_WARN.
        WsResult info = JSON.parseObject("{\"statusCode\":1,\"infoResult\":{\"command\":\"classOpen\"}}", WsResult.class);
        assertEquals(WsResult.STATUS_CODE_INFO, info.getStatusCode());
        assertEquals("classOpen", info.getInfoResult().getCommand());
        WsResult error = JSON.parseObject("{\"statusCode\":-1,\"errorResult\":{\"command\":\"noClass\"}}", WsResult.class);
        assertEquals("noClass", error.getErrorResult().getCommand());
        assertEquals(WsResult.STATUS_CODE_WARN, JSON.parseObject("{}", WsResult.class).getStatusCode());
        // ClassCardProtocol serialises to its command field alone.
        assertEquals("{\"command\":\"classCard\"}", JSON.toJSONString(new ClassCardProtocol("classCard")));
    }
}
