package bank;

/** Bean class of the sample Account bean (a plain class: neither home nor remote). */
public class AccountBean {
    /**
     * Starts at 0.0. Not compiled into EjbCodeGenTest's bank-ejb.jar, which holds only Account and
     * AccountHome.
     */
    private double balance;

    public double deposit(double amount) {
        balance += amount;
        return balance;
    }
}
