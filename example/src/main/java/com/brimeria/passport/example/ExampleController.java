/*
 * Serves two pages. The customers page copies the signed-in state that SsoContext holds for the
 * current request into the model for its template, and the about page reads none of it.
 */
package com.brimeria.passport.example;

import com.brimeria.passport.sdk.SsoAnnos;
import com.brimeria.passport.sdk.SsoContext;
import com.brimeria.passport.sdk.menu.MenuTreeNode;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class ExampleController {

    /**
     * A menu of module "demo"; checked in either mode of the interceptor.
     */
    @SsoAnnos.UseSsoAuth
    @GetMapping("/customers")
    public String customers(Model model) {
        MenuTreeNode menu = SsoContext.getCurrentMenuNode();
        model.addAttribute("userId", SsoContext.getUserId());
        model.addAttribute("account", SsoContext.getAccountInfo());
        model.addAttribute("module", SsoContext.getCurrentModule());
        // The current menu node can be null, and then the template gets a null menu instead of the
        // call failing.
        model.addAttribute("menu", menu == null ? null : menu.getMenu());
        return "customers";
    }

    @SsoAnnos.NoSsoAuth
    @GetMapping("/about")
    public String about() {
        return "about";
    }
}
