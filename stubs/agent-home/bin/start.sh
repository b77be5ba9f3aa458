# Stand-in for the agent's start: the agent is another program; this notes that it ran.
echo started >> restarted.log
