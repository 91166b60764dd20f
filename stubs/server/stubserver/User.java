/* Server stand-in: one account and what the server keeps for it. */
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class User {
    public int id;
    public String name = "";
    public String pwd = "";
    public String mobile = "";
    public String email = "";
    public String nick = "";
    public String avatar = "";
    public String sex = "";
    public String qq = "";
    public String birthday = "";
    public String location = "";
    public String income = "";
    public String realName = "";
    public String idCard = "";
    public String withdrawPwd = "";
    /** Security questions and their answers, in the order they were set. */
    public List<String[]> questions = new ArrayList<>();
    public double balance;
    public int platformCoin;
    public int loginCount;
    /** The friends this account has invited. */
    public int invite;
    /** The day of the last credit, and the platform coins credited on that day. */
    private LocalDate creditDay;
    private int credited;

    /** Credits platform coins to the user; they count in today's income. */
    public synchronized void credit(int coins) {
        credited = incomeToday() + coins;
        creditDay = LocalDate.now();
        platformCoin += coins;
    }

    /** The platform coins credited today. */
    public synchronized int incomeToday() {
        return LocalDate.now().equals(creditDay) ? credited : 0;
    }
}
