/*
 * Immutable leaderboard entry assembled through the nested Builder. Each builder method stores one
 * value and returns the builder for chaining. build passes the builder to the private constructor,
 * which copies every field once. After that the getters only read those copies.
 */
package app.tracking;

/**
 * One player's entry on a leaderboard (rankId), as uploaded and as read back.
 */
public class PlayerScore {
    private final String uid;
    private final String name;
    private final String picture;
    private final String rankId;
    private final String groupId;
    private final String extra;
    private final long rank;
    private final long score;
    private final long lastScore;

    /**
     * Private, so Builder.build is the only way to make an entry. Because values are copied here,
     * builder calls made afterwards do not change an entry already built.
     */
    private PlayerScore(Builder builder) {
        this.uid = builder.uid;
        this.name = builder.name;
        this.picture = builder.picture;
        this.rankId = builder.rankId;
        this.groupId = builder.groupId;
        this.extra = builder.extra;
        this.rank = builder.rank;
        this.score = builder.score;
        this.lastScore = builder.lastScore;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getRankId() {
        return rankId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getExtra() {
        return extra;
    }

    public long getRank() {
        return rank;
    }

    public long getScore() {
        return score;
    }

    public long getLastScore() {
        return lastScore;
    }

    public static class Builder {
        private String uid;
        private String name;
        private String picture;
        private String rankId;
        private String groupId;
        private String extra;
        /**
         * Values never set keep their defaults: null for the strings and 0 for rank, score and
         * lastScore. A rank of 0 therefore cannot be told apart from no rank.
         */
        private long rank;
        private long score;
        private long lastScore;

        /**
         * Stores into the uid field. The builder method is named userId, while the getter is
         * getUid.
         */
        public Builder userId(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder picture(String picture) {
            this.picture = picture;
            return this;
        }

        public Builder rankId(String rankId) {
            this.rankId = rankId;
            return this;
        }

        public Builder groupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder extra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder rank(long rank) {
            this.rank = rank;
            return this;
        }

        public Builder score(long score) {
            this.score = score;
            return this;
        }

        public Builder lastScore(long lastScore) {
            this.lastScore = lastScore;
            return this;
        }

        /**
         * Each call makes a new entry. One builder can therefore produce several entries that
         * differ only in the values changed between calls.
         */
        public PlayerScore build() {
            return new PlayerScore(this);
        }
    }
}
