package com.brimeria.passport.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimeria.common.rsp.DataResult;
import com.brimeria.passport.sdk.bean.ModuleInfo;
import com.brimeria.passport.sdk.intf.PassportService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the passport server, which can't be had here: answers from a JSON data file of
 * tokens, modules and the static host, read anew on every call. The file is the one the system
 * property passport.stub.data names, else passport-stub.json on the class path (stubs/).
 */
public class PassportServiceStub implements PassportService {

    public static final String DATA_PROPERTY = "passport.stub.data";

    @Override
    public DataResult verifyToken(String token, String moduleCode) {
        JSONObject account = account(load(), token);
        return account == null ? unknownToken(token) : DataResult.ok().put("uid", account.getString("uid"));
    }

    @Override
    public DataResult fetchMenus(String token, String moduleCode) {
        JSONObject data = load();
        if (account(data, token) == null) {
            return unknownToken(token);
        }
        JSONObject module = data.getJSONObject("modules").getJSONObject(moduleCode);
        return DataResult.ok().put("menus", module == null ? null : module.getString("menus"));
    }

    @Override
    public DataResult queryAccount(String token) {
        JSONObject data = load();
        JSONObject account = account(data, token);
        if (account == null) {
            return unknownToken(token);
        }
        List<ModuleInfo> modules = new ArrayList<>();
        for (String code : account.getJSONArray("modules").toJavaList(String.class)) {
            ModuleInfo module = data.getJSONObject("modules").getObject(code, ModuleInfo.class);
            module.setCode(code);
            modules.add(module);
        }
        return DataResult.ok().put("uid", account.getString("uid")).put("name", account.getString("name"))
                .put("moudles", modules);
    }

    @Override
    public DataResult getLoginHost(String moduleCode) {
        JSONObject module = load().getJSONObject("modules").getJSONObject(moduleCode);
        return module == null ? DataResult.fail("unknown module " + moduleCode)
                : DataResult.ok().put("loginHost", module.getString("loginHost"));
    }

    @Override
    public DataResult getStaticHost() {
        return DataResult.ok().put("staticHost", load().getString("staticHost"));
    }

    private static JSONObject account(JSONObject data, String token) {
        return data.getJSONObject("tokens").getJSONObject(token);
    }

    private static DataResult unknownToken(String token) {
        return DataResult.fail("unknown token " + token);
    }

    private static JSONObject load() {
        String file = System.getProperty(DATA_PROPERTY);
        try (InputStream in = file != null ? new FileInputStream(file)
                : PassportServiceStub.class.getResourceAsStream("/passport-stub.json")) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
