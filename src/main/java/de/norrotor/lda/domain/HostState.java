/*
 * Observable record of one host's reported state, covering exam and beam data, network, device and
 * power switches, users, idle time and uptime. Each setter stores the new value and fires a
 * property change with the old and new values through the inherited support, so listeners react to
 * updates. An update whose old and new values are equal and non-null fires nothing. The nested
 * view classes form a chain that the @JsonView tags use to choose how many properties a
 * serialization includes. The agent version and OS details are fixed when the object is built.
 */
package de.norrotor.lda.domain;

import com.fasterxml.jackson.annotation.JsonView;

import de.norrotor.lda.domain.exam.Exam;
import de.norrotor.lda.utils.SettingsUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public class HostState extends JavaBean {
  /**
   * Each view extends the previous one, and Jackson includes a tagged property when serializing
   * with its view or any subclass of that view. So users appear in all three views, idle time and
   * uptime in DefaultView and InitialView, and the version and OS fields only in InitialView.
   * Untagged properties follow the mapper's default-view-inclusion setting.
   */
  public static final class JsonViews {
    public static class UsersView {
    }

    public static class DefaultView extends UsersView {
    }

    public static class InitialView extends DefaultView {
    }
  }

  public static final String PROPERTYNAME_BEAM = "beam";
  public static final String PROPERTYNAME_EXAM = "exam";
  public static final String PROPERTYNAME_EXAM_STATE = "examState";
  public static final String PROPERTYNAME_HOST_NAME = "hostName";
  public static final String PROPERTYNAME_IDLE_TIME = "idleTime";
  public static final String PROPERTYNAME_INPUT = "input";
  public static final String PROPERTYNAME_INTERNET = "internet";
  public static final String PROPERTYNAME_INTRANET = "intranet";
  public static final String PROPERTYNAME_IPS = "ips";
  public static final String PROPERTYNAME_MONITOR = "monitor";
  public static final String PROPERTYNAME_POWER = "power";
  public static final String PROPERTYNAME_PAM = "pam";
  public static final String PROPERTYNAME_PRINTER = "printer";
  public static final String PROPERTYNAME_SCREEN = "screen";
  public static final String PROPERTYNAME_SWAP = "swap";
  public static final String PROPERTYNAME_UPTIME = "uptime";
  public static final String PROPERTYNAME_USB = "usb";
  public static final String PROPERTYNAME_USERS = "users";
  public static final String PROPERTYNAME_WEBFILTER = "webfilter";

  private static final long serialVersionUID = 789952672325437238L;

  /**
   * Read once per instance from the application settings; the field is final and has no setter.
   */
  @JsonView(HostState.JsonViews.InitialView.class)
  private final String agentVersion = SettingsUtils.getString("application.full_version");

  private Beam beam;
  private Exam exam;
  private State examState;
  private String hostName;

  @JsonView(HostState.JsonViews.DefaultView.class)
  private Map<String, Long> idleTime;
  private State input;
  private State internet;
  private State intranet;
  private Collection<String> ips;
  private Monitor monitor;

  /**
   * These three are captured at construction from the running JVM's system properties and cannot
   * be changed afterwards.
   */
  @JsonView(HostState.JsonViews.InitialView.class)
  private final String osArch = System.getProperty("os.arch");

  @JsonView(HostState.JsonViews.InitialView.class)
  private final String osName = System.getProperty("os.name");

  @JsonView(HostState.JsonViews.InitialView.class)
  private final String osVersion = System.getProperty("os.version");

  private PowerState power;
  private State pam;
  private State printer;
  private State screen;
  private State swap;

  @JsonView(HostState.JsonViews.DefaultView.class)
  private Long uptime;

  private State usb;

  @JsonView(HostState.JsonViews.UsersView.class)
  private Collection<String> users;

  private State webfilter;

  public Collection<String> getIPs() {
    return ips;
  }

  /**
   * Not backed by a field: each call returns the current time in whole seconds since the epoch,
   * truncated, so 12345678 ms becomes 12345. No change event is ever fired for it.
   */
  public Long getLocalTime() {
    return System.currentTimeMillis() / 1000L;
  }

  public State getPAM() {
    return pam;
  }

  public void setBeam(Beam _beam) {
    final Beam old = beam;
    beam = _beam;
    support.firePropertyChange(PROPERTYNAME_BEAM, old, _beam);
  }

  public void setExam(Exam _exam) {
    final Exam old = exam;
    exam = _exam;
    support.firePropertyChange(PROPERTYNAME_EXAM, old, _exam);
  }

  public void setExamState(State _examState) {
    final State old = examState;
    examState = _examState;
    support.firePropertyChange(PROPERTYNAME_EXAM_STATE, old, _examState);
  }

  public void setHostName(String _name) {
    final String old = hostName;
    hostName = _name;
    support.firePropertyChange(PROPERTYNAME_HOST_NAME, old, _name);
  }

  /**
   * The caller's map is stored as is, so later changes to that map show through without firing an
   * event.
   */
  public void setIdleTime(Map<String, Long> _idletime) {
    final Map<String, Long> old = idleTime;
    idleTime = _idletime;
    support.firePropertyChange(PROPERTYNAME_IDLE_TIME, old, _idletime);
  }

  public void setInput(State _input) {
    final State old = input;
    input = _input;
    support.firePropertyChange(PROPERTYNAME_INPUT, old, _input);
  }

  public void setInternet(State _internet) {
    final State old = internet;
    internet = _internet;
    support.firePropertyChange(PROPERTYNAME_INTERNET, old, _internet);
  }

  public void setIntranet(State _intranet) {
    final State old = intranet;
    intranet = _intranet;
    support.firePropertyChange(PROPERTYNAME_INTRANET, old, _intranet);
  }

  public void setIPs(Collection<String> _ips) {
    final Collection<String> old = ips;
    ips = _ips;
    support.firePropertyChange(PROPERTYNAME_IPS, old, _ips);
  }

  public void setMonitor(Monitor _monitor) {
    final Monitor old = monitor;
    monitor = _monitor;
    support.firePropertyChange(PROPERTYNAME_MONITOR, old, _monitor);
  }

  public void setPower(PowerState _power) {
    final PowerState old = power;
    power = _power;
    support.firePropertyChange(PROPERTYNAME_POWER, old, _power);
  }

  public void setPAM(State _pam) {
    final State old = pam;
    pam = _pam;
    support.firePropertyChange(PROPERTYNAME_PAM, old, _pam);
  }

  public void setPrinter(State _printer) {
    final State old = printer;
    printer = _printer;
    support.firePropertyChange(PROPERTYNAME_PRINTER, old, _printer);
  }

  public void setScreen(State _screen) {
    // the screen state also applies to input
    setInput(_screen);
    final State old = screen;
    screen = _screen;
    support.firePropertyChange(PROPERTYNAME_SCREEN, old, _screen);
  }

  public void setSwap(State _swap) {
    final State old = swap;
    swap = _swap;
    support.firePropertyChange(PROPERTYNAME_SWAP, old, _swap);
  }

  public void setUptime(Long _uptime) {
    final Long old = uptime;
    uptime = _uptime;
    support.firePropertyChange(PROPERTYNAME_UPTIME, old, _uptime);
  }

  public void setUsb(State _usb) {
    final State old = usb;
    usb = _usb;
    support.firePropertyChange(PROPERTYNAME_USB, old, _usb);
  }

  public void setUsers(Collection<String> _users) {
    final Collection<String> old = users;
    if (_users == null) {
      users = null;
    } else {
      // Copying into a HashSet drops duplicates and order, and keeps later changes to the caller's
      // collection from reaching this field.
      users = new HashSet<String>(_users);
    }
    // The event carries the copy, so equal contents fire nothing. For example, with old {a, b},
    // passing [b, a, a] gives the copy {a, b}, which equals the old set.
    support.firePropertyChange(PROPERTYNAME_USERS, old, users);
  }

  public void setWebfilter(State _webfilter) {
    final State old = webfilter;
    webfilter = _webfilter;
    support.firePropertyChange(PROPERTYNAME_WEBFILTER, old, _webfilter);
  }

  public String getAgentVersion() {
    return agentVersion;
  }

  public Beam getBeam() {
    return beam;
  }

  public Exam getExam() {
    return exam;
  }

  public State getExamState() {
    return examState;
  }

  public String getHostName() {
    return hostName;
  }

  public Map<String, Long> getIdleTime() {
    return idleTime;
  }

  public State getInput() {
    return input;
  }

  public State getInternet() {
    return internet;
  }

  public State getIntranet() {
    return intranet;
  }

  public Monitor getMonitor() {
    return monitor;
  }

  public String getOsArch() {
    return osArch;
  }

  public String getOsName() {
    return osName;
  }

  public String getOsVersion() {
    return osVersion;
  }

  public PowerState getPower() {
    return power;
  }

  public State getPrinter() {
    return printer;
  }

  public State getScreen() {
    return screen;
  }

  public State getSwap() {
    return swap;
  }

  public Long getUptime() {
    return uptime;
  }

  public State getUsb() {
    return usb;
  }

  public Collection<String> getUsers() {
    return users;
  }

  public State getWebfilter() {
    return webfilter;
  }
}
