// Stand-in for the app's Parse backend: the cloud functions the app calls.
const crypto = require('crypto');
const M = { useMasterKey: true };
const fail = msg => { throw new Parse.Error(Parse.Error.VALIDATION_ERROR, msg); };

// Sign-in step 1: makes a code for the phone and prints it to the log in place of a text message.
Parse.Cloud.define('VerifyAccount', async ({ params }) => {
  const phone = String(params.phone || '');
  if (!phone) fail('phone is required');
  const code = String(crypto.randomInt(100000, 1000000));
  const row = (await new Parse.Query('VerificationCode').equalTo('phone', phone).first(M)) || new Parse.Object('VerificationCode');
  row.setACL(new Parse.ACL());
  await row.save({ phone, code }, M);
  console.log(`Verification code for ${phone}: ${code}`);
  return true;
});

// Sign-in step 2: checks the code, finds or makes the user and answers a new session token.
Parse.Cloud.define('login', async ({ params, installationId }) => {
  const phone = String(params.phone || '');
  const row = phone && (await new Parse.Query('VerificationCode').equalTo('phone', phone).first(M));
  if (!row || !params.token || row.get('code') !== String(params.token)) fail('Invalid code');
  await row.destroy(M);
  let user = await new Parse.Query(Parse.User).equalTo('phone', phone).first(M);
  if (!user) user = new Parse.User({ username: phone, password: crypto.randomBytes(24).toString('hex') });
  await user.save({ phone, verified: true }, M);
  const sessionToken = 'r:' + crypto.randomBytes(16).toString('hex');
  await new Parse.Object('_Session').save({
    sessionToken, user, installationId, restricted: false,
    createdWith: { action: 'login', authProvider: 'password' },
    expiresAt: new Date(Date.now() + 365 * 864e5),
  }, M);
  return sessionToken;
});

// The caller's groups as plain maps: objectId, name, members and the newest message.
Parse.Cloud.define('GetGroups', async ({ user }) => {
  if (!user) return [];
  const mine = await new Parse.Query('GroupMember').equalTo('user', user).equalTo('status', 'member').include('group').find(M);
  return Promise.all(mine.filter(m => m.get('group')).map(async m => {
    const group = m.get('group');
    const members = await new Parse.Query('GroupMember').equalTo('group', group).equalTo('status', 'member').include('user').find(M);
    const last = await new Parse.Query('Message').equalTo('group', group).descending('createdAt').first(M);
    const out = {
      objectId: group.id,
      name: group.get('name'),
      members: members.filter(x => x.get('user')).map(x => {
        const u = x.get('user');
        return { displayName: u.get('displayName') || '', phone: u.get('phone'), lastBAC: u.get('lastBAC') };
      }),
    };
    if (last) out.lastMessage = { message: last.get('message') };
    return out;
  }));
});

// Makes a group with the caller as member and an invite for each invited phone that has a user.
Parse.Cloud.define('CreateGroup', async ({ user, params }) => {
  if (!user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Login required');
  const group = await new Parse.Object('Group').save({ name: String(params.name || '') }, M);
  const row = (u, status) => new Parse.Object('GroupMember').set({ group, user: u, status });
  const rows = [row(user, 'member')];
  for (const invite of params.invites || []) {
    const u = invite && invite.phone && (await new Parse.Query(Parse.User).equalTo('phone', String(invite.phone)).first(M));
    if (u && u.id !== user.id) rows.push(row(u, 'invite'));
  }
  await Parse.Object.saveAll(rows, M);
  return group;
});
