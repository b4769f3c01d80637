/*
 * Drives the BluetoothPlugin module through Host against two described watches. One answers
 * numeric face ids and the other, with chipScheme 3, answers string ids. Each test connects first,
 * because the info queries are refused before a link. It then checks device details, or installs,
 * changes and deletes faces and reads the result back through queryWatchFaceInfo. Results come in
 * the last answer of each call: code says whether the call was taken, and data holds the command's
 * own outcome, 0 for success and 1 for failure.
 */
package com.android.bluetooth.ycSdkPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Answers;
import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.Watch;

@RunWith(RobolectricTestRunner.class)
public class YcInfoAndFacesTest {

    private static final String YC = "D1:22:33:44:55:01";
    private static final String JL = "D1:22:33:44:55:02";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Host host;
    private String faceFile;

    @Before
    public void setUp() throws Exception {
        // The first watch has faces 1 and 2, with face 1 current, plus display and customFace
        // sizes; the second keeps string face ids. queryDeviceMCU later answers each watch's
        // chipScheme, 1 and 3.
        Watch.putInRange(JSON.parseArray("[{name:'YC-E80',mac:'" + YC + "',rssi:-50,chipScheme:1,deviceType:'E80',"
                + "features:{heartRate:1,ecg:0},basicInfo:{battery:76,version:'1.08'},userConfig:{language:2},"
                + "faces:[{id:1},{id:2}],currentFace:1,display:{width:240,height:280},"
                + "customFace:{status:1,phoneOS:1,diyOnline:0,isFirm:1,width:240,height:280}},"
                + "{name:'YC-JL',mac:'" + JL + "',rssi:-60,chipScheme:3,faces:[{id:'WATCH1'},{id:'WATCH2'}],currentFace:'WATCH1'}]"));
        host = Host.start();
        // Each test starts a fresh host, so the plugin is initialized again before any other call.
        host.call("BluetoothPlugin", "initPlugin");
        // A four-byte face file named WATCH7.bin; on the chipScheme 3 watch, installing it makes
        // WATCH7 a face that the change call can then select.
        File file = tmp.newFile("WATCH7.bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        faceFile = file.getPath();
    }

    private Answers call(String method, Object... args) throws Exception {
        return host.call("BluetoothPlugin", method, args);
    }

    private void connect(String mac) throws Exception {
        // Connecting waits up to 3000 ms of looper clock rather than the default 5000, and must
        // answer code 0.
        assertEquals(0, host.call(3000, "BluetoothPlugin", "connectDevice", mac).last().getIntValue("code"));
    }

    private JSONObject faces() throws Exception {
        // data is serialized and parsed again, so it reads as a JSONObject whatever type the
        // answer carried it in.
        return JSON.parseObject(JSON.toJSONString(call("queryWatchFaceInfo").last().get("data")));
    }

    @Test
    public void watchInformationComesFromTheConnectedWatch() throws Exception {
        // Before any link, the MAC query is refused with code 1.
        assertEquals(1, call("queryDeviceMacAddress").last().getIntValue("code"));
        connect(YC);
        JSONObject feature = call("getDeviceFeature").last();
        assertEquals(0, feature.getIntValue("code"));
        assertEquals(1, feature.getJSONObject("data").getIntValue("heartRate"));
        assertEquals(76, call("queryDeviceBasicInfo").last().getJSONObject("data").getIntValue("battery"));
        assertEquals(YC, call("queryDeviceMacAddress").last().getString("data"));
        assertEquals("E80", call("queryDeviceModel").last().getString("data"));
        assertEquals(1, call("queryDeviceMCU").last().getIntValue("data"));
        assertEquals(2, call("getDeviceUserConfig").last().getJSONObject("data").getIntValue("language"));
    }

    @Test
    public void facesAreInstalledChangedAndDeleted() throws Exception {
        connect(YC);
        assertEquals(1, faces().getIntValue("current"));
        Answers install = call("installWatchFace", JSON.parseArray("[301,'" + faceFile + "']"));
        // The first answer is progress, 0.25 for this four-byte file; the last answer carries the
        // result.
        assertEquals(0.25, install.all.get(0).getDoubleValue("progress"), 0.001);
        assertEquals(0, install.last().getIntValue("data"));
        assertEquals(0, call("changeWatchFace", 301).last().getIntValue("data"));
        // Face 2 is not current, so deleting it succeeds; compare deleting face 1 in the next
        // test.
        assertEquals(0, call("deleteWatchFace", 2).last().getIntValue("data"));
        // The arguments are the id, two flags, an empty string and the file path, five in all; the
        // four-argument form in the next test is refused.
        Answers custom = call("installCustomWatchFace", JSON.parseArray("[302,false,true,'','" + faceFile + "']"));
        assertEquals(0, custom.last().getIntValue("data"));
        JSONObject info = faces();
        assertEquals(301, info.getIntValue("current"));
        // Ids read back in order: face 1 is kept, face 2 was deleted, and 301 and 302 were added.
        assertEquals("[1,301,302]", JSON.toJSONString(info.getJSONArray("faces").stream()
                .map(f -> ((JSONObject) f).get("id")).toArray()));
        // The custom face query takes the id as a string and answers the customFace sizes
        // described for the watch.
        JSONObject diy = call("queryDeviceCustomWatchFaceInfo", "301").last().getJSONObject("data");
        assertEquals(280, diy.getIntValue("height"));
        assertEquals(1, diy.getIntValue("isFirm"));
        assertEquals(240, call("queryDeviceDisplayParametersInfo").last().getJSONObject("data").getIntValue("width"));
    }

    @Test
    public void faceCommandsTheWatchCannotTakeFail() throws Exception {
        connect(YC);
        // Face 99 was never installed, so both change and delete answer 1 in data.
        assertEquals(1, call("changeWatchFace", 99).last().getIntValue("data"));
        assertEquals(1, call("deleteWatchFace", 99).last().getIntValue("data"));
        // Face 1 exists but is the current face, and deleting it is refused as well.
        assertEquals(1, call("deleteWatchFace", 1).last().getIntValue("data"));
        Answers missing = call("installWatchFace", JSON.parseArray("[303,'/no/such/face.bin']"));
        // With no file there is a single answer: no progress is reported before the failure.
        assertEquals(1, missing.all.size());
        assertEquals(1, missing.last().getIntValue("data"));
        // The missing path argument reaches the method as null and is refused in code rather than
        // in data.
        assertEquals(1, call("installWatchFace", JSON.parseArray("[303]")).last().getIntValue("code"));
        assertEquals(1, call("installCustomWatchFace", JSON.parseArray("[303,true,true,'x']")).last().getIntValue("code"));
        // An unknown id answers an empty string, not an error code.
        assertEquals("", call("queryDeviceCustomWatchFaceInfo", "99").last().getString("data"));
        // None of the refused commands touched the watch's two faces.
        assertEquals(2, faces().getJSONArray("faces").size());
    }

    @Test
    public void jieLiFacesGoByStringId() throws Exception {
        connect(JL);
        // The second watch's chipScheme 3 comes back as its MCU value.
        assertEquals(3, call("queryDeviceMCU").last().getIntValue("data"));
        // Only the path is given; progress answers come before the result.
        Answers install = call("installJieLiWatchFace", JSON.parseArray("['" + faceFile + "']"));
        assertTrue(install.all.size() > 1);
        assertEquals(0, install.last().getIntValue("data"));
        assertEquals(0, call("changeJieLiWatchFace", "WATCH7").last().getIntValue("data"));
        assertEquals(0, call("deleteJieLiWatchFace", "WATCH2").last().getIntValue("data"));
        // Installing the same file as a custom face still leaves two faces, WATCH1 and WATCH7,
        // after WATCH2 was deleted; the second is now flagged custom.
        assertEquals(0, call("installJieLiCustomWatchFace", JSON.parseArray("['" + faceFile + "']")).last().getIntValue("data"));
        JSONObject info = faces();
        assertEquals("WATCH7", info.getString("current"));
        JSONArray list = info.getJSONArray("faces");
        assertEquals(2, list.size());
        assertTrue(list.getJSONObject(1).getBooleanValue("custom"));
        // WATCH9 was never installed, so selecting it fails, and so does installing from a missing
        // file; an empty argument list is refused in code.
        assertEquals(1, call("changeJieLiWatchFace", "WATCH9").last().getIntValue("data"));
        assertEquals(1, call("installJieLiWatchFace", JSON.parseArray("['/no/such/WATCH9']")).last().getIntValue("data"));
        assertEquals(1, call("installJieLiWatchFace", new JSONArray()).last().getIntValue("code"));
    }
}
