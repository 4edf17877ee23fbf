/*
 * When run, it suspends its connection state with cause 1; ClientConnectionState posts it after a
 * dead remote object.
 */
package app.launcher;

final class ReconnectTask extends StateAction {
  private ClientConnectionState owner;

  ReconnectTask(ClientConnectionState owner, ClientState state) {
    super(state);
    this.owner = owner;
  }

  @Override
  public final void doRun() {
    this.owner.suspend(1);
  }
}
