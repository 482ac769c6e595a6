/*
 * In this stub, policies with the same type and sender id are equal and hash alike.
 */
package com.calroto.sdk.policy;

/**
 * Stand-in for the chat SDK's Policy: a block of another user's messages. Written for this app.
 */
public class Policy {
    public enum PolicyType {
        BLOCK
    }

    private final PolicyType mPolicyType;
    private final String mSentByUserId;

    private Policy(PolicyType policyType, String sentByUserId) {
        mPolicyType = policyType;
        mSentByUserId = sentByUserId;
    }

    public static Builder builder(PolicyType policyType) {
        return new Builder(policyType);
    }

    public PolicyType getPolicyType() {
        return mPolicyType;
    }

    public String getSentByUserID() {
        return mSentByUserId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Policy && ((Policy) o).mPolicyType == mPolicyType
                && String.valueOf(mSentByUserId).equals(String.valueOf(((Policy) o).mSentByUserId));
    }

    @Override
    public int hashCode() {
        return mPolicyType.hashCode() * 31 + String.valueOf(mSentByUserId).hashCode();
    }

    public static class Builder {
        private final PolicyType mPolicyType;
        private String mSentByUserId;

        Builder(PolicyType policyType) {
            mPolicyType = policyType;
        }

        public Builder sentByUserId(String userId) {
            mSentByUserId = userId;
            return this;
        }

        public Policy build() {
            return new Policy(mPolicyType, mSentByUserId);
        }
    }
}
