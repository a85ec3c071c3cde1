/*
 * Holds a reply made of an int error code and a nested Money object carrying an int amount, each
 * reached through a getter and a setter.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

public class Reward {
    private int error;
    private Money reward;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public Money getReward() {
        return reward;
    }

    public void setReward(Money reward) {
        this.reward = reward;
    }

    /**
     * Money is an inner, non-static class, so creating one by hand needs an enclosing Reward, as
     * in reward.new Money().
     */
    public class Money{
        private int money;

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }
    }
}
