// Stand-in for the Shanyan one-tap login SDK (a sign-in service that no registry serves): the auth
// page's look, built by c_2.a_2 and shown by AuthPageActivity.
package com.chuanglan.shanyan_sdk.e;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.d.i;

import java.util.ArrayList;
import java.util.List;

/** The auth page's look. Sizes and offsets are in dp; an offset counts from the nav bar's foot. */
public final class c_2 {
    public Drawable background;
    public String navText = "";
    public boolean backHidden;
    public Drawable logo;
    public boolean logoHidden;
    public int logoWidth = 80;
    public int logoHeight = 80;
    public int logoOffsetY = 50;
    public int numberColor = 0xFF333333;
    public int numberOffsetY = 150;
    public int numberSize = 18;
    public String loginText = "本机号码一键登录";
    public int loginTextColor = 0xFFFFFFFF;
    public int loginTextSize = 15;
    public int loginWidth = 300;
    public int loginHeight = 45;
    public Drawable loginBackground;
    public int loginOffsetY = 200;
    public int privacyColor = 0xFF666666;
    public final List<CustomView> customViews = new ArrayList<>();

    /** A view of the app on the auth page, and what a tap on it does. */
    public static final class CustomView {
        public final View view;
        /** Whether a tap closes the auth page. */
        public final boolean finishOnTap;
        /** Whether it sits in the nav bar rather than in the page's body. */
        public final boolean inNavBar;
        public final i listener;

        CustomView(View view, boolean finishOnTap, boolean inNavBar, i listener) {
            this.view = view;
            this.finishOnTap = finishOnTap;
            this.inNavBar = inNavBar;
            this.listener = listener;
        }
    }

    /** Builds a c_2; the setters that this stand-in does not show keep nothing. */
    public static final class a_2 {
        private final c_2 config = new c_2();

        /** The page's background. */
        public a_2 a(Drawable background) {
            config.background = background;
            return this;
        }

        /** Dark status bar text; not shown by this stand-in. */
        public a_2 c(boolean lightStatusBar) {
            return this;
        }

        /** The nav bar's text. */
        public a_2 b(String navText) {
            config.navText = navText;
            return this;
        }

        /** Hides the nav bar's back button. */
        public a_2 e(boolean backHidden) {
            config.backHidden = backHidden;
            return this;
        }

        /** Not shown by this stand-in. */
        public a_2 a(boolean value) {
            return this;
        }

        /** Adds view to the nav bar (inNavBar) or the body; a tap reaches listener. */
        public a_2 a(View view, boolean finishOnTap, boolean inNavBar, i listener) {
            config.customViews.add(new CustomView(view, finishOnTap, inNavBar, listener));
            return this;
        }

        public a_2 c(Drawable logo) {
            config.logo = logo;
            return this;
        }

        public a_2 h(int logoWidth) {
            config.logoWidth = logoWidth;
            return this;
        }

        public a_2 f(int logoHeight) {
            config.logoHeight = logoHeight;
            return this;
        }

        public a_2 g(int logoOffsetY) {
            config.logoOffsetY = logoOffsetY;
            return this;
        }

        public a_2 d(boolean logoHidden) {
            config.logoHidden = logoHidden;
            return this;
        }

        /** Not shown by this stand-in. */
        public a_2 h(boolean value) {
            return this;
        }

        /** Not shown by this stand-in. */
        public a_2 g(boolean value) {
            return this;
        }

        public a_2 j(int numberColor) {
            config.numberColor = numberColor;
            return this;
        }

        public a_2 i(int numberOffsetY) {
            config.numberOffsetY = numberOffsetY;
            return this;
        }

        public a_2 k(int numberSize) {
            config.numberSize = numberSize;
            return this;
        }

        public a_2 a(String loginText) {
            config.loginText = loginText;
            return this;
        }

        public a_2 c(int loginTextColor) {
            config.loginTextColor = loginTextColor;
            return this;
        }

        public a_2 e(int loginWidth) {
            config.loginWidth = loginWidth;
            return this;
        }

        public a_2 a(int loginHeight) {
            config.loginHeight = loginHeight;
            return this;
        }

        public a_2 d(int loginTextSize) {
            config.loginTextSize = loginTextSize;
            return this;
        }

        public a_2 b(Drawable loginBackground) {
            config.loginBackground = loginBackground;
            return this;
        }

        public a_2 b(int loginOffsetY) {
            config.loginOffsetY = loginOffsetY;
            return this;
        }

        /** The slogan's visibility; this stand-in shows no slogan. */
        public a_2 l(int sloganVisibility) {
            return this;
        }

        /** Not shown by this stand-in. */
        public a_2 f(boolean value) {
            return this;
        }

        /** Not shown by this stand-in. */
        public a_2 b(boolean value) {
            return this;
        }

        /** The privacy text's colour (its agreements' colour is not shown). */
        public a_2 a(int privacyColor, int agreementColor) {
            config.privacyColor = privacyColor;
            return this;
        }

        public c_2 a() {
            return config;
        }
    }
}
