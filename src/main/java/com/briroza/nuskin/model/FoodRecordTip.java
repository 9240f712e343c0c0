/*
 * Holds a food-record tip as plain mutable state: two text fields plus three entries of one nested
 * type, each stored under a colour name, with getters and setters and no logic or checks.
 */
package com.briroza.nuskin.model;

public class FoodRecordTip
{

    private String success;
    private String remind;

    /**
     * Yellow, red and green all use RedAndGreen, so each colour carries its own title, rate and
     * isShow text; each stays null until set.
     */
    private RedAndGreen yellow;
    private RedAndGreen red;
    private RedAndGreen green;

    public RedAndGreen getYellow()
    {
        return yellow;
    }

    public void setYellow(RedAndGreen yellow)
    {
        this.yellow = yellow;
    }

    public RedAndGreen getRed()
    {
        return red;
    }

    public void setRed(RedAndGreen red)
    {
        this.red = red;
    }

    public RedAndGreen getGreen()
    {
        return green;
    }

    public void setGreen(RedAndGreen green)
    {
        this.green = green;
    }

    public String getSuccess()
    {
        return success;
    }

    public void setSuccess(String success)
    {
        this.success = success;
    }

    public String getRemind()
    {
        return remind;
    }

    public void setRemind(String remind)
    {
        this.remind = remind;
    }

    /**
     * Declared without static, so creating one needs an enclosing FoodRecordTip instance, as in
     * tip.new RedAndGreen().
     */
    public class RedAndGreen
    {
        /**
         * All three values, rate and isShow included, are kept as strings; callers must parse
         * them.
         */
        private String title;
        private String rate;
        private String isShow;

        public String getTitle()
        {
            return title;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public String getRate()
        {
            return rate;
        }

        public void setRate(String rate)
        {
            this.rate = rate;
        }

        public String getIsShow()
        {
            return isShow;
        }

        public void setIsShow(String isShow)
        {
            this.isShow = isShow;
        }


    }
}
