-- Stand-in piece of the relay service's XMPP server (see prosody.cfg.lua): an auth provider for prosody that lets
-- app users log in anonymously (SASL ANONYMOUS, a new JID each time) and the accounts named in the option
-- relay_accounts (name = password) with SASL PLAIN, on the same host.
local new_sasl = require "util.sasl".new;

local accounts = module:get_option("relay_accounts", {});
local provider = {};

function provider.test_password(username, password)
	return accounts[username] ~= nil and accounts[username] == password;
end

function provider.get_password(username)
	return accounts[username];
end

function provider.set_password(username, password)
	return nil, "Accounts are set in the configuration.";
end

function provider.user_exists(username)
	return accounts[username] ~= nil;
end

function provider.create_user(username, password)
	return nil, "Accounts are set in the configuration.";
end

function provider.users()
	return next, accounts, nil;
end

function provider.get_sasl_handler()
	return new_sasl(module.host, {
		anonymous = function(sasl, username, realm)
			return true;
		end;
		plain_test = function(sasl, username, password, realm)
			return provider.test_password(username, password), true;
		end;
	});
end

module:provides("auth", provider);
