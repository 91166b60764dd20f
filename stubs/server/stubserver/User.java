/* Server stand-in: one account and what the server keeps for it. */
package stubserver;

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
}
