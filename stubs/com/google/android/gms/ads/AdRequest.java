// Stand-in for the AdMob SDK's AdRequest: a plain holder of the targeting values set on its Builder.
package com.google.android.gms.ads;

import java.util.Date;

public final class AdRequest {

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    final int gender;
    final Date birthday;
    final boolean childDirected;

    private AdRequest(Builder builder) {
        this.gender = builder.gender;
        this.birthday = builder.birthday;
        this.childDirected = builder.childDirected;
    }

    public static final class Builder {

        private int gender = GENDER_UNKNOWN;
        private Date birthday;
        private boolean childDirected;

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        /**
         * The values set here never affect fill, because the stub AdView and InterstitialAd ignore
         * the request they are given.
         */
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
